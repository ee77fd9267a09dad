// Stand-in for pjsua2's Android camera glue (org.pjsip.PjCamera), which no registry serves.
// This host has no camera, so there is never an active one.
package org.pjsip;

import android.hardware.Camera;

public class PjCamera {

    public static PjCamera getActiveInstance() {
        return null;
    }

    public int getCamIdx() {
        return -1;
    }

    public Camera getCamera() {
        return null;
    }
}
