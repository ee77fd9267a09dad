// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class SipTxData {
    private String wholeMsg;
    private String info;

    public String getWholeMsg() {
        return wholeMsg;
    }

    public void setWholeMsg(String v) {
        this.wholeMsg = v;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String v) {
        this.info = v;
    }
}
