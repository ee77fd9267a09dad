// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class SipTransaction {
    private String method;
    private int role;
    private int statusCode;
    private String statusText;

    public String getMethod() {
        return method;
    }

    public void setMethod(String v) {
        this.method = v;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int v) {
        this.role = v;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int v) {
        this.statusCode = v;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String v) {
        this.statusText = v;
    }
}
