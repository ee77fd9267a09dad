// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class EpConfig {
    private LogConfig logConfig = new LogConfig();
    private UaConfig uaConfig = new UaConfig();

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public void setLogConfig(LogConfig v) {
        this.logConfig = v;
    }

    public UaConfig getUaConfig() {
        return uaConfig;
    }

    public void setUaConfig(UaConfig v) {
        this.uaConfig = v;
    }
}
