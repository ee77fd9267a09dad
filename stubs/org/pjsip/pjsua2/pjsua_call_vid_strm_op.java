// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public final class pjsua_call_vid_strm_op {
    public final static int PJSUA_CALL_VID_STRM_NO_OP = 0;
    public final static int PJSUA_CALL_VID_STRM_ADD = 1;
    public final static int PJSUA_CALL_VID_STRM_REMOVE = 2;
    public final static int PJSUA_CALL_VID_STRM_CHANGE_DIR = 3;
    public final static int PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV = 4;
    public final static int PJSUA_CALL_VID_STRM_START_TRANSMIT = 5;
    public final static int PJSUA_CALL_VID_STRM_STOP_TRANSMIT = 6;
    public final static int PJSUA_CALL_VID_STRM_SEND_KEYFRAME = 7;
}
