// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class CallVidSetStreamParam {
    private int medIdx;
    private int dir;
    private int capDev;

    public int getMedIdx() {
        return medIdx;
    }

    public void setMedIdx(int v) {
        this.medIdx = v;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int v) {
        this.dir = v;
    }

    public int getCapDev() {
        return capDev;
    }

    public void setCapDev(int v) {
        this.capDev = v;
    }
}
