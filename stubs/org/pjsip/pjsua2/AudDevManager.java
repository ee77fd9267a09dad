// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

/**
 * The sound devices: one capture and one playback port.
 */
public class AudDevManager {

    private final AudioMedia capture = new AudioMedia();
    private final AudioMedia playback = new AudioMedia();
    private long sndDevMode;
    private int captureDev = 0;

    public void setSndDevMode(long mode) throws Exception {
        sndDevMode = mode;
    }

    public void setCaptureDev(int dev) throws Exception {
        captureDev = dev;
    }

    public AudioMedia getCaptureDevMedia() throws Exception {
        return capture;
    }

    public AudioMedia getPlaybackDevMedia() throws Exception {
        return playback;
    }
}
