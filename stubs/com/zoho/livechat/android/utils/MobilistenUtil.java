// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.salesiqembed.ZohoSalesIQ;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Odds and ends of the chat screens. */
public final class MobilistenUtil {
    private MobilistenUtil() {}

    /** Whether the device language is written right to left. */
    public static boolean isRightToLeft() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static void showToast(String message, int duration) {
        Context context = MobilistenInitProvider.getApplication();
        if (context != null && message != null) {
            Toast.makeText(context, message, duration).show();
        }
    }

    /** The tabs of the chat home, in order. */
    public static List<ZohoSalesIQ.Tab> getTabs() {
        return Arrays.asList(ZohoSalesIQ.Tab.values());
    }

    public static final class Files {
        private Files() {}

        /** The content's MIME type, from its provider or its file extension. */
        public static String getMimeType(Uri uri) {
            if (uri == null) {
                return null;
            }
            Context context = MobilistenInitProvider.getApplication();
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && context != null) {
                return context.getContentResolver().getType(uri);
            }
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        }
    }

    public static final class UriHelper {
        private UriHelper() {}

        /** The file path of a file: uri; null for content the app can only read as a stream. */
        public static String getFilePath(Uri uri) {
            return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : null;
        }
    }
}
