// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class OnInstantMessageStatusParam {
    private String toUri;
    private String msgBody;
    private String reason;
    private int code;

    public String getToUri() {
        return toUri;
    }

    public void setToUri(String v) {
        this.toUri = v;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String v) {
        this.msgBody = v;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String v) {
        this.reason = v;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int v) {
        this.code = v;
    }
}
