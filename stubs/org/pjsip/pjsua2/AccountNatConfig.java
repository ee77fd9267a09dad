// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class AccountNatConfig {
    private int sipStunUse;
    private boolean iceEnabled;
    private int sdpNatRewriteUse;

    public int getSipStunUse() {
        return sipStunUse;
    }

    public void setSipStunUse(int v) {
        this.sipStunUse = v;
    }

    public boolean getIceEnabled() {
        return iceEnabled;
    }

    public void setIceEnabled(boolean v) {
        this.iceEnabled = v;
    }

    public int getSdpNatRewriteUse() {
        return sdpNatRewriteUse;
    }

    public void setSdpNatRewriteUse(int v) {
        this.sdpNatRewriteUse = v;
    }
}
