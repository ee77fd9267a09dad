/*
 * Maps Surface rotation constants to clockwise degrees: 90, 180, 270, or 0 otherwise.
 */
package app.display;

import android.view.Surface;

/**
 * Turns a display rotation constant (Surface.ROTATION_*) into degrees.
 */
public final class RotationHelper {

    private RotationHelper() {
    }

    public static int toDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            // ROTATION_0 and any unknown value both give 0.
            default:
                return 0;
        }
    }
}
