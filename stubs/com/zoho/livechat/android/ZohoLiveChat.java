// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android;

import android.content.Context;

import com.zoho.livechat.android.listeners.RegisterListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionHandler;
import com.zoho.livechat.android.listeners.UnRegisterListener;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat SDK's state: whether it was started with keys, the registered visitor, the app's
 * client actions. The chat service itself can't be reached from here, so no connection is made;
 * everything stays on this device.
 */
public final class ZohoLiveChat {
    private static ApplicationManager applicationManager;
    private static boolean enabled;
    private static String visitorId;

    private ZohoLiveChat() {}

    /** Called by ZohoSalesIQ.init: true once the app gave its keys. */
    public static void setEnabledFromInit(boolean sdkEnabled) {
        enabled = sdkEnabled;
    }

    public static boolean isSDKEnabled() {
        return enabled;
    }

    /** The manager of the running app; null before the app is known. */
    public static synchronized ApplicationManager getApplicationManager() {
        if (applicationManager == null && MobilistenInitProvider.getApplication() != null) {
            applicationManager = new ApplicationManager(MobilistenInitProvider.getApplication());
        }
        return applicationManager;
    }

    public static String getVisitorId() {
        return visitorId;
    }

    /** Registers the visitor under the app's own user id; it needs a started SDK and an id. */
    public static void registerVisitor(String userId, RegisterListener listener) {
        if (!enabled) {
            listener.onFailure(600, "SDK not initialised");
        } else if (userId == null || userId.trim().isEmpty()) {
            listener.onFailure(601, "Invalid visitor id");
        } else {
            visitorId = userId;
            listener.onSuccess();
        }
    }

    public static void unregisterVisitor(Context context, UnRegisterListener listener) {
        if (visitorId == null) {
            listener.onFailure(602, "No visitor registered");
        } else {
            visitorId = null;
            LiveChatUtil.clearChats();
            listener.onSuccess();
        }
    }

    /** The count of unread operator messages over all chats. */
    public static final class Badge {
        public static int getCount() {
            int count = 0;
            for (SalesIQChat chat : LiveChatUtil.getChats()) {
                count += chat.getUnreadCount();
            }
            return count;
        }
    }

    /** The client actions the app runs itself when a chat card asks for them. */
    public static final class ClientActionRegistry {
        private static final List<String> actionNames = new ArrayList<>();
        private static SalesIQCustomActionHandler actionHandler;

        public static List<String> getActionNames() {
            return actionNames;
        }

        public static SalesIQCustomActionHandler getActionHandler() {
            return actionHandler;
        }
    }
}
