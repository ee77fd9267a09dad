// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class pj_qos_params {
    private short dscp_val;
    private short flags;

    public short getDscp_val() {
        return dscp_val;
    }

    public void setDscp_val(short v) {
        this.dscp_val = v;
    }

    public short getFlags() {
        return flags;
    }

    public void setFlags(short v) {
        this.flags = v;
    }
}
