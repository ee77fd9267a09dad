// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class MediaFormatVideo {
    private long width;
    private long height;
    private long fpsNum;
    private long fpsDenum;
    private long avgBps;
    private long maxBps;

    public long getWidth() {
        return width;
    }

    public void setWidth(long v) {
        this.width = v;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long v) {
        this.height = v;
    }

    public long getFpsNum() {
        return fpsNum;
    }

    public void setFpsNum(long v) {
        this.fpsNum = v;
    }

    public long getFpsDenum() {
        return fpsDenum;
    }

    public void setFpsDenum(long v) {
        this.fpsDenum = v;
    }

    public long getAvgBps() {
        return avgBps;
    }

    public void setAvgBps(long v) {
        this.avgBps = v;
    }

    public long getMaxBps() {
        return maxBps;
    }

    public void setMaxBps(long v) {
        this.maxBps = v;
    }
}
