// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class AccountMediaConfig {
    private TransportConfig transportConfig = new TransportConfig();
    private int srtpSecureSignaling;
    private boolean streamKaEnabled;
    private int srtpUse;

    public TransportConfig getTransportConfig() {
        return transportConfig;
    }

    public void setTransportConfig(TransportConfig v) {
        this.transportConfig = v;
    }

    public int getSrtpSecureSignaling() {
        return srtpSecureSignaling;
    }

    public void setSrtpSecureSignaling(int v) {
        this.srtpSecureSignaling = v;
    }

    public boolean getStreamKaEnabled() {
        return streamKaEnabled;
    }

    public void setStreamKaEnabled(boolean v) {
        this.streamKaEnabled = v;
    }

    public int getSrtpUse() {
        return srtpUse;
    }

    public void setSrtpUse(int v) {
        this.srtpUse = v;
    }
}
