// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.common.ui;

import com.zoho.livechat.android.utils.LiveChatUtil;

/** The SDK's floating chat button; the app shows none, so there is nothing to redraw. */
public final class LauncherUtil {
    private LauncherUtil() {}

    /** Redraws the chat button after the operators' status changed. */
    public static void refresh() {
        LiveChatUtil.log("Launcher refresh: no chat button shown");
    }
}
