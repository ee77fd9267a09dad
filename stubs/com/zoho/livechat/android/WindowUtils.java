// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android;

import android.view.WindowManager;

/** Window settings of the chat screens. */
public final class WindowUtils {
    private WindowUtils() {}

    /**
     * Whether the window may draw into the display cutout (a LAYOUT_IN_DISPLAY_CUTOUT_MODE_*); the
     * caller sets the attributes back on its window.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
