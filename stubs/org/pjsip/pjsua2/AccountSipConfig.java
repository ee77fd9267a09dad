// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class AccountSipConfig {
    private boolean authInitialEmpty;
    private AuthCredInfoVector authCreds = new AuthCredInfoVector();
    private StringVector proxies = new StringVector();
    private int transportId;

    public boolean getAuthInitialEmpty() {
        return authInitialEmpty;
    }

    public void setAuthInitialEmpty(boolean v) {
        this.authInitialEmpty = v;
    }

    public AuthCredInfoVector getAuthCreds() {
        return authCreds;
    }

    public void setAuthCreds(AuthCredInfoVector v) {
        this.authCreds = v;
    }

    public StringVector getProxies() {
        return proxies;
    }

    public void setProxies(StringVector v) {
        this.proxies = v;
    }

    public int getTransportId() {
        return transportId;
    }

    public void setTransportId(int v) {
        this.transportId = v;
    }
}
