// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.salesiqembed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.zoho.livechat.android.ApplicationManager;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.listeners.InitListener;
import com.zoho.livechat.android.modules.knowledgebase.ui.listeners.OpenResourceListener;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.Hashtable;

/**
 * The chat SDK's entry point. Starting it needs the app's keys; the visitor's name, details and
 * first question are kept for the chat. The chat service can't be reached from here: no
 * connection is made; the chat window shows what the device holds.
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

        /**
         * The question a new chat starts with: the chat window opens on a new chat that asks it, kept
         * in memory as the other chats are (the service that would deliver it can't be reached).
         */
        public static void setQuestion(String firstQuestion) {
            question = firstQuestion;
            ApplicationManager manager = ZohoLiveChat.getApplicationManager();
            if (firstQuestion == null || manager == null) {
                return;
            }
            String chid = "chat-" + (LiveChatUtil.getChats().size() + 1);
            SalesIQChat chat = new SalesIQChat(chid, chid, ZohoLiveChat.getVisitorId(), 2);
            LiveChatUtil.saveChat(chat);
            long now = System.currentTimeMillis();
            MessagesUtil.addMessage(MessagesUtil.createMessage(chat, firstQuestion, now, null, name, null,
                    Message.Type.Text, Message.Status.Failure, null), false);
            Context context = manager.getContext();
            context.startActivity(new Intent(context, ChatActivity.class).putExtra("chid", chid)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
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
