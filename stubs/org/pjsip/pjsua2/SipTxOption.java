// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class SipTxOption {
    private SipHeaderVector headers = new SipHeaderVector();
    private String contentType;
    private String msgBody;
    private SipMediaType multipartContentType = new SipMediaType();
    private SipMultipartPartVector multipartParts = new SipMultipartPartVector();

    public SipHeaderVector getHeaders() {
        return headers;
    }

    public void setHeaders(SipHeaderVector v) {
        this.headers = v;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String v) {
        this.contentType = v;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String v) {
        this.msgBody = v;
    }

    public SipMediaType getMultipartContentType() {
        return multipartContentType;
    }

    public void setMultipartContentType(SipMediaType v) {
        this.multipartContentType = v;
    }

    public SipMultipartPartVector getMultipartParts() {
        return multipartParts;
    }

    public void setMultipartParts(SipMultipartPartVector v) {
        this.multipartParts = v;
    }
}
