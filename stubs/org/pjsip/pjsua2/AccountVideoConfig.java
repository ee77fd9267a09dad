// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class AccountVideoConfig {
    private int defaultCaptureDevice;
    private boolean autoShowIncoming;
    private long startKeyframeCount;
    private long startKeyframeInterval;
    private int rateControlMethod;

    public int getDefaultCaptureDevice() {
        return defaultCaptureDevice;
    }

    public void setDefaultCaptureDevice(int v) {
        this.defaultCaptureDevice = v;
    }

    public boolean getAutoShowIncoming() {
        return autoShowIncoming;
    }

    public void setAutoShowIncoming(boolean v) {
        this.autoShowIncoming = v;
    }

    public long getStartKeyframeCount() {
        return startKeyframeCount;
    }

    public void setStartKeyframeCount(long v) {
        this.startKeyframeCount = v;
    }

    public long getStartKeyframeInterval() {
        return startKeyframeInterval;
    }

    public void setStartKeyframeInterval(long v) {
        this.startKeyframeInterval = v;
    }

    public int getRateControlMethod() {
        return rateControlMethod;
    }

    public void setRateControlMethod(int v) {
        this.rateControlMethod = v;
    }
}
