/*
 * Groups the package's string resource identifiers as static int fields, covering the app name,
 * button alternative texts, capture modes and delete and share prompts.
 */
package com.belrorix.android.camera;

public final class R$string {
    public static int app_name = 2132017279;
    public static int back_button_alt = 2132017353;
    public static int capture_button_alt = 2132017396;
    public static int capture_mode_camera = 2132017397;
    public static int capture_mode_hdr = 2132017398;
    public static int capture_mode_night = 2132017399;
    public static int delete_button_alt = 2132017533;
    public static int delete_dialog = 2132017534;
    public static int delete_title = 2132017535;
    public static int gallery_button_alt = 2132017717;
    public static int share_button_alt = 2132018644;
    public static int share_hint = 2132018646;
    public static int switch_camera_button_alt = 2132018720;

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private R$string() {
    }
}
