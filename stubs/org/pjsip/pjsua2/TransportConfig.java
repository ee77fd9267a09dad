// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class TransportConfig {
    private long port;
    private pj_qos_params qosParams = new pj_qos_params();
    private TlsConfig tlsConfig = new TlsConfig();

    public long getPort() {
        return port;
    }

    public void setPort(long v) {
        this.port = v;
    }

    public pj_qos_params getQosParams() {
        return qosParams;
    }

    public void setQosParams(pj_qos_params v) {
        this.qosParams = v;
    }

    public TlsConfig getTlsConfig() {
        return tlsConfig;
    }

    public void setTlsConfig(TlsConfig v) {
        this.tlsConfig = v;
    }
}
