// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class CallSetting {
    private long flag;
    private long audioCount = 1;
    private long videoCount = 1;

    public long getFlag() {
        return flag;
    }

    public void setFlag(long v) {
        this.flag = v;
    }

    public long getAudioCount() {
        return audioCount;
    }

    public void setAudioCount(long v) {
        this.audioCount = v;
    }

    public long getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(long v) {
        this.videoCount = v;
    }
}
