// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class AccountInfo {
    private int id;
    private String uri;
    private boolean regIsActive;
    private int regStatus;
    private String regStatusText;
    private long regExpiresSec;

    public int getId() {
        return id;
    }

    public void setId(int v) {
        this.id = v;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String v) {
        this.uri = v;
    }

    public boolean getRegIsActive() {
        return regIsActive;
    }

    public void setRegIsActive(boolean v) {
        this.regIsActive = v;
    }

    public int getRegStatus() {
        return regStatus;
    }

    public void setRegStatus(int v) {
        this.regStatus = v;
    }

    public String getRegStatusText() {
        return regStatusText;
    }

    public void setRegStatusText(String v) {
        this.regStatusText = v;
    }

    public long getRegExpiresSec() {
        return regExpiresSec;
    }

    public void setRegExpiresSec(long v) {
        this.regExpiresSec = v;
    }
}
