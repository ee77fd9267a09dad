// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class SipEvent {
    private int type;
    private SipEventBody body = new SipEventBody();

    public int getType() {
        return type;
    }

    public void setType(int v) {
        this.type = v;
    }

    public SipEventBody getBody() {
        return body;
    }

    public void setBody(SipEventBody v) {
        this.body = v;
    }
}
