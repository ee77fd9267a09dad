// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class AccountIpChangeConfig {
    private boolean hangupCalls;
    private boolean shutdownTp;
    private long reinviteFlags;

    public boolean getHangupCalls() {
        return hangupCalls;
    }

    public void setHangupCalls(boolean v) {
        this.hangupCalls = v;
    }

    public boolean getShutdownTp() {
        return shutdownTp;
    }

    public void setShutdownTp(boolean v) {
        this.shutdownTp = v;
    }

    public long getReinviteFlags() {
        return reinviteFlags;
    }

    public void setReinviteFlags(long v) {
        this.reinviteFlags = v;
    }
}
