// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class WindowHandle {
    private Object window;

    public Object getWindow() {
        return window;
    }

    public void setWindow(Object v) {
        this.window = v;
    }
}
