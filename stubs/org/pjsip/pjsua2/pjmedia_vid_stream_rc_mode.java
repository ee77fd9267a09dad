// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public final class pjmedia_vid_stream_rc_mode {
    public final static int PJMEDIA_VID_STREAM_RC_NONE = 0;
    public final static int PJMEDIA_VID_STREAM_RC_SIMPLE_BLOCKING = 1;
}
