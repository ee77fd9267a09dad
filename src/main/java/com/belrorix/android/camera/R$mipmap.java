/*
 * Groups the package's three mipmap resource identifiers for the launcher icon as static int
 * fields.
 */
package com.belrorix.android.camera;

public final class R$mipmap {
    public static int ic_camera_activity = 2131755009;
    public static int ic_camera_activity_foreground = 2131755010;
    public static int ic_camera_activity_round = 2131755011;

    private R$mipmap() {
    }
}
