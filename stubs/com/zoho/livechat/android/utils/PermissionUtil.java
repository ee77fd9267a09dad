// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.utils;

/** What the chat does when the visitor refuses a permission. */
public final class PermissionUtil {
    private PermissionUtil() {}

    /** The feature that needed it stays off; the refusal is logged. */
    public static void onPermissionDenied(String permission) {
        LiveChatUtil.log("Permission denied: " + permission);
    }
}
