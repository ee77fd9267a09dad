// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class OnDtmfDigitParam {
    private String digit;

    public String getDigit() {
        return digit;
    }

    public void setDigit(String v) {
        this.digit = v;
    }
}
