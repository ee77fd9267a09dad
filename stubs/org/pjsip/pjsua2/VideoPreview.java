// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

/**
 * The local camera preview of a call.
 */
public class VideoPreview {

    private final int deviceId;
    private VideoWindow window;

    public VideoPreview(int deviceId) {
        this.deviceId = deviceId;
    }

    public void start(VideoPreviewOpParam param) throws Exception {
        window = new VideoWindow(deviceId);
        window.setWindow(param.getWindow());
    }

    public void stop() throws Exception {
        window = null;
    }

    public VideoWindow getVideoWindow() {
        return window;
    }

    public void delete() {
        window = null;
    }
}
