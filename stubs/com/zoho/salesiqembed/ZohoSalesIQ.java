// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.salesiqembed;

import android.app.Application;
import android.content.Context;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.listeners.InitListener;
import com.zoho.livechat.android.modules.knowledgebase.ui.listeners.OpenResourceListener;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.Hashtable;

/**
 * The chat SDK's entry point. Starting it needs the app's keys; the visitor's name, details and
 * first question are kept for the chat. The chat service can't be reached from here: no
 * connection is made and no chat window opens.
 */
public final class ZohoSalesIQ {
    private ZohoSalesIQ() {}

    public enum Tab { Conversations, KnowledgeBase }

    public enum ResourceType { Articles }

    public static void init(Application application, String appKey, String accessKey, InitConfig config, InitListener listener) {
        MobilistenInitProvider.attachApplication(application);
        if (appKey == null || appKey.trim().isEmpty() || accessKey == null || accessKey.trim().isEmpty()) {
            ZohoLiveChat.setEnabledFromInit(false);
            if (listener != null) {
                listener.onInitError(1, "App key and access key are required");
            }
            return;
        }
        ZohoLiveChat.setEnabledFromInit(true);
        if (listener != null) {
            listener.onInitSuccess();
        }
    }

    /** Drops the visitor's details, question and chats. */
    public static void clearData(Context context) {
        Visitor.info.clear();
        Visitor.name = null;
        Visitor.question = null;
        LiveChatUtil.clearChats();
    }

    /** The visitor as the operators will see them. */
    public static final class Visitor {
        static final Hashtable<String, String> info = new Hashtable<>();
        static String name;
        static String question;

        public static void setName(String visitorName) {
            name = visitorName;
        }

        public static String getName() {
            return name;
        }

        /** Extra details shown to the operator; a null value removes the key. */
        public static void addInfo(String key, String value) {
            if (key == null) {
                return;
            }
            if (value == null) {
                info.remove(key);
            } else {
                info.put(key, value);
            }
        }

        public static String getInfo(String key) {
            return info.get(key);
        }

        /** The question a new chat starts with. */
        public static void setQuestion(String firstQuestion) {
            question = firstQuestion;
        }

        public static String getQuestion() {
            return question;
        }
    }

    /** The knowledge base: its articles stand on the chat service only. */
    public static final class KnowledgeBase {
        public static void open(ResourceType type, String id, OpenResourceListener listener) {
            if (listener != null) {
                listener.onFailure(404, "Resource not available");
            }
        }
    }
}
