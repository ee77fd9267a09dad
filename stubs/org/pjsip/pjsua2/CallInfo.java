// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class CallInfo {
    private int id;
    private int role;
    private String callIdString;
    private String localUri;
    private String remoteUri;
    private String remoteContact;
    private int state;
    private String stateText;
    private int lastStatusCode;
    private String lastReason;
    private CallSetting setting = new CallSetting();
    private CallMediaInfoVector media = new CallMediaInfoVector();
    private long remVideoCount;
    private boolean remOfferer;

    public int getId() {
        return id;
    }

    public void setId(int v) {
        this.id = v;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int v) {
        this.role = v;
    }

    public String getCallIdString() {
        return callIdString;
    }

    public void setCallIdString(String v) {
        this.callIdString = v;
    }

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String v) {
        this.localUri = v;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(String v) {
        this.remoteUri = v;
    }

    public String getRemoteContact() {
        return remoteContact;
    }

    public void setRemoteContact(String v) {
        this.remoteContact = v;
    }

    public int getState() {
        return state;
    }

    public void setState(int v) {
        this.state = v;
    }

    public String getStateText() {
        return stateText;
    }

    public void setStateText(String v) {
        this.stateText = v;
    }

    public int getLastStatusCode() {
        return lastStatusCode;
    }

    public void setLastStatusCode(int v) {
        this.lastStatusCode = v;
    }

    public String getLastReason() {
        return lastReason;
    }

    public void setLastReason(String v) {
        this.lastReason = v;
    }

    public CallSetting getSetting() {
        return setting;
    }

    public void setSetting(CallSetting v) {
        this.setting = v;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }

    public void setMedia(CallMediaInfoVector v) {
        this.media = v;
    }

    public long getRemVideoCount() {
        return remVideoCount;
    }

    public void setRemVideoCount(long v) {
        this.remVideoCount = v;
    }

    public boolean getRemOfferer() {
        return remOfferer;
    }

    public void setRemOfferer(boolean v) {
        this.remOfferer = v;
    }
}
