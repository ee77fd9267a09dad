// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public final class pjsip_status_code {
    public final static int PJSIP_SC_OK = 200;
    public final static int PJSIP_SC_BUSY_HERE = 486;
    public final static int PJSIP_SC_INTERNAL_SERVER_ERROR = 500;
    public final static int PJSIP_SC_DECLINE = 603;
}
