// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class IpChangeParam {
    private boolean restartListener;
    private long restartLisDelay;

    public boolean getRestartListener() {
        return restartListener;
    }

    public void setRestartListener(boolean v) {
        this.restartListener = v;
    }

    public long getRestartLisDelay() {
        return restartLisDelay;
    }

    public void setRestartLisDelay(long v) {
        this.restartLisDelay = v;
    }
}
