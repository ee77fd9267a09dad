// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class StreamInfo {
    private int type;
    private int dir;
    private String codecName;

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

    public String getCodecName() {
        return codecName;
    }

    public void setCodecName(String v) {
        this.codecName = v;
    }
}
