/*
 * Groups the package's four layout resource identifiers as static int fields read by name.
 */
package com.belrorix.android.camera;

public final class R$layout {
    public static int activity_camera = 2131558432;
    public static int camera_ui_container = 2131558480;
    public static int fragment_camera = 2131558581;
    public static int fragment_gallery = 2131558582;

    private R$layout() {
    }
}
