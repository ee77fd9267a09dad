// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class CodecFmtp {
    private String name;
    private String val;

    public String getName() {
        return name;
    }

    public void setName(String v) {
        this.name = v;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String v) {
        this.val = v;
    }
}
