// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class SipMediaType {
    private String type;
    private String subType;

    public String getType() {
        return type;
    }

    public void setType(String v) {
        this.type = v;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String v) {
        this.subType = v;
    }
}
