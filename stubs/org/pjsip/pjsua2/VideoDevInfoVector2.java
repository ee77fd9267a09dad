// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class VideoDevInfoVector2 extends ArrayList<VideoDevInfo> {
}
