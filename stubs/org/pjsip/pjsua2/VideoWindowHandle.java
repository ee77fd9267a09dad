// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class VideoWindowHandle {
    private WindowHandle handle = new WindowHandle();

    public WindowHandle getHandle() {
        return handle;
    }

    public void setHandle(WindowHandle v) {
        this.handle = v;
    }
}
