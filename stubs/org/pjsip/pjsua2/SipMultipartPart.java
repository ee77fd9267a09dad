// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class SipMultipartPart {
    private SipMediaType contentType = new SipMediaType();
    private String body;

    public SipMediaType getContentType() {
        return contentType;
    }

    public void setContentType(SipMediaType v) {
        this.contentType = v;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String v) {
        this.body = v;
    }
}
