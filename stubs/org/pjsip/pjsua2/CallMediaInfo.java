// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class CallMediaInfo {
    private long index;
    private int type;
    private int dir;
    private int status;
    private int videoIncomingWindowId;
    private int videoCapDev;

    public long getIndex() {
        return index;
    }

    public void setIndex(long v) {
        this.index = v;
    }

    public int getType() {
        return type;
    }

    public void setType(int v) {
        this.type = v;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int v) {
        this.dir = v;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int v) {
        this.status = v;
    }

    public int getVideoIncomingWindowId() {
        return videoIncomingWindowId;
    }

    public void setVideoIncomingWindowId(int v) {
        this.videoIncomingWindowId = v;
    }

    public int getVideoCapDev() {
        return videoCapDev;
    }

    public void setVideoCapDev(int v) {
        this.videoCapDev = v;
    }
}
