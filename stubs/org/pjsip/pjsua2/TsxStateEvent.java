// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class TsxStateEvent {
    private SipTransaction tsx = new SipTransaction();
    private int type;
    private TsxStateEventSrc src = new TsxStateEventSrc();

    public SipTransaction getTsx() {
        return tsx;
    }

    public void setTsx(SipTransaction v) {
        this.tsx = v;
    }

    public int getType() {
        return type;
    }

    public void setType(int v) {
        this.type = v;
    }

    public TsxStateEventSrc getSrc() {
        return src;
    }

    public void setSrc(TsxStateEventSrc v) {
        this.src = v;
    }
}
