// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.provider.MobilistenInitProvider;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the chat SDK, and its store of the visitor's chats. The chats live in memory: the
 * chat service that would fill and sync them can't be reached from here.
 */
public final class LiveChatUtil {
    private static final String TAG = "SalesIQ";
    private static final Map<String, SalesIQChat> chats = new LinkedHashMap<>();
    private static String currentChatId;
    private static boolean formContextStarted;
    private static int badgeCount;

    private LiveChatUtil() {}

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static String getString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /** The number a value holds (a Number or its text); 0 for anything else. */
    public static int getInteger(Object value) {
        return (int) getLong(value);
    }

    public static long getLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0L : (long) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    // chats

    public static synchronized void saveChat(SalesIQChat chat) {
        if (chat != null && chat.getChid() != null) {
            chats.put(chat.getChid(), chat);
        }
    }

    public static synchronized void removeChat(String chid) {
        chats.remove(chid);
    }

    public static synchronized SalesIQChat getChat(String chid) {
        return chid == null ? null : chats.get(chid);
    }

    public static synchronized SalesIQChat getChatFromConvID(String convId) {
        if (convId == null) {
            return null;
        }
        for (SalesIQChat chat : chats.values()) {
            if (convId.equals(chat.getConvID())) {
                return chat;
            }
        }
        return null;
    }

    public static synchronized List<SalesIQChat> getChats() {
        return new ArrayList<>(chats.values());
    }

    public static synchronized void clearChats() {
        chats.clear();
        currentChatId = null;
    }

    public static void setCurrentChatID(String chid) {
        currentChatId = chid;
    }

    public static String getCurrentChatID() {
        return currentChatId;
    }

    // the pre-chat form

    public static boolean isFormContextStarted() {
        return formContextStarted;
    }

    public static void setFormContextStarted() {
        formContextStarted = true;
    }

    public static void setFormContextCompleted() {
        formContextStarted = false;
    }

    // settings of the chat service (none is fetched: the defaults stand)

    public static String getScreenName() {
        return AppSettings.getScreenName();
    }

    /** Seconds a visitor waits for an operator before the chat is missed; 0 for no limit. */
    public static int getEmbedWaitingTime() {
        return 0;
    }

    /** 2 when the visitor must accept or decline translated chats; 0 when nothing is asked. */
    public static int getGoogleTranslateConsentConfig() {
        return 0;
    }

    public static String getGoogleTranslateConsentPolicyUrl() {
        return null;
    }

    /** The headers every request to the chat service carries. */
    public static HttpURLConnection getCommonHeaders(HttpURLConnection connection) {
        connection.setRequestProperty("User-Agent", "SalesIQ-Android");
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toLanguageTag());
        if (ZohoLiveChat.getVisitorId() != null) {
            connection.setRequestProperty("X-Visitor-Id", ZohoLiveChat.getVisitorId());
        }
        return connection;
    }

    // the app's listeners

    /** Tells the app of a chat event (OPERATOR_ONLINE, ...); the app registers no listener. */
    public static void triggerSalesIQListener(String event, Object first, Object second) {
        log("SalesIQ event " + event);
    }

    public static void updateBadgeListener(int count) {
        badgeCount = count;
    }

    public static int getBadgeCount() {
        return badgeCount;
    }

    // views

    public static String unescapeHtml(String text) {
        return text == null ? null : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /** "512 B", "1.5 KB", "2.0 MB" for a size in bytes given as text. */
    public static String getDisplayFileSize(Context context, String size) {
        long bytes = getLong(size);
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    /** The drawable tinted with the colour. */
    public static Drawable changeDrawableColor(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    /** The platform's touch feedback as the view's background. */
    public static void applySelectableItemBackground(View view) {
        TypedValue value = new TypedValue();
        if (view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            view.setBackgroundResource(value.resourceId);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static boolean isActivityLive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Opens the link in the app that handles it. */
    public static void handleUri(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log(e);
        }
    }

    public static void openUrl(String url) {
        handleUri(currentContext(), url);
    }

    /** Asks the visitor for feedback on a rated chat. */
    public static void showFeedbackDialog(Context context, SalesIQChat chat, int rating) {
        if (!(context instanceof Activity) || chat == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(String.valueOf(rating))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static Context currentContext() {
        return ZohoLiveChat.getApplicationManager() != null
                ? ZohoLiveChat.getApplicationManager().getContext()
                : MobilistenInitProvider.getApplication();
    }
}
