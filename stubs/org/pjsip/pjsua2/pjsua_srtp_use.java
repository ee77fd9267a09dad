// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public final class pjsua_srtp_use {
    public final static int PJSUA_SRTP_DISABLED = 0;
    public final static int PJSUA_SRTP_OPTIONAL = 1;
    public final static int PJSUA_SRTP_MANDATORY = 2;
}
