// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class TlsConfig {
    private int method;
    private long proto;
    private String caListFile;
    private boolean verifyServer;

    public int getMethod() {
        return method;
    }

    public void setMethod(int v) {
        this.method = v;
    }

    public long getProto() {
        return proto;
    }

    public void setProto(long v) {
        this.proto = v;
    }

    public String getCaListFile() {
        return caListFile;
    }

    public void setCaListFile(String v) {
        this.caListFile = v;
    }

    public boolean getVerifyServer() {
        return verifyServer;
    }

    public void setVerifyServer(boolean v) {
        this.verifyServer = v;
    }
}
