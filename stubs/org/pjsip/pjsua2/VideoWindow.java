// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

/**
 * The window an incoming video stream is rendered in.
 */
public class VideoWindow {

    private final int id;
    private VideoWindowHandle window;
    private boolean shown;

    public VideoWindow(int id) {
        this.id = id;
    }

    public void Show(boolean show) throws Exception {
        shown = show;
    }

    public void setWindow(VideoWindowHandle window) throws Exception {
        this.window = window;
    }

    public void delete() {
        window = null;
    }
}
