// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

/**
 * The video devices. This host has no camera, so the list is empty.
 */
public class VidDevManager {

    public VideoDevInfoVector2 enumDev2() throws Exception {
        return new VideoDevInfoVector2();
    }

    public void setCaptureOrient(int devId, int orient, boolean keep) throws Exception {
    }
}
