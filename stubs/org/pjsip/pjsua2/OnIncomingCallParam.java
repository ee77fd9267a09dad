// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class OnIncomingCallParam {
    private int callId;
    private SipRxData rdata = new SipRxData();

    public int getCallId() {
        return callId;
    }

    public void setCallId(int v) {
        this.callId = v;
    }

    public SipRxData getRdata() {
        return rdata;
    }

    public void setRdata(SipRxData v) {
        this.rdata = v;
    }
}
