// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.constants;

import com.zoho.livechat.android.utils.AppSettings;

/** Addresses of the chat service, from AppSettings (this machine unless set). */
public final class UrlUtil {
    private UrlUtil() {}

    public static String getServerUrl() {
        return AppSettings.getServerUrl();
    }

    /** The host outgoing API calls go to. */
    public static String getServiceUrl() {
        return AppSettings.getServerUrl();
    }

    /** A file path of the chat service as a full address; absolute addresses stay. */
    public static String getImageUrl(String path, boolean thumbnail) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String url = getServerUrl() + (path.startsWith("/") ? path : "/" + path);
        return thumbnail ? url + (url.contains("?") ? "&" : "?") + "thumbnail=true" : url;
    }
}
