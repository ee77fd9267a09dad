// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class VideoDevInfo {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int v) {
        this.id = v;
    }

    public String getName() {
        return name;
    }

    public void setName(String v) {
        this.name = v;
    }
}
