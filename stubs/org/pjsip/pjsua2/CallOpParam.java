// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class CallOpParam {
    private int statusCode;
    private String reason;
    private CallSetting opt = new CallSetting();
    private SipTxOption txOption = new SipTxOption();

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int v) {
        this.statusCode = v;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String v) {
        this.reason = v;
    }

    public CallSetting getOpt() {
        return opt;
    }

    public void setOpt(CallSetting v) {
        this.opt = v;
    }

    public SipTxOption getTxOption() {
        return txOption;
    }

    public void setTxOption(SipTxOption v) {
        this.txOption = v;
    }

    public CallOpParam() {
    }

    /** With defaults set, as pjsua2 does: audio and video offered. */
    public CallOpParam(boolean useDefaultCallSetting) {
    }
}
