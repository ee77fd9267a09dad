// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class OnRegStateParam {
    private int code;
    private String reason;
    private long expiration;
    private SipRxData rdata = new SipRxData();

    public int getCode() {
        return code;
    }

    public void setCode(int v) {
        this.code = v;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String v) {
        this.reason = v;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long v) {
        this.expiration = v;
    }

    public SipRxData getRdata() {
        return rdata;
    }

    public void setRdata(SipRxData v) {
        this.rdata = v;
    }
}
