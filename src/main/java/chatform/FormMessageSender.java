/*
 * Sends one form chat message on its own thread to the server's sendmessage.ls endpoint, then
 * updates the local message and chat from the reply. A 200 response marks the message Sent. The
 * first element of the JSON array reply is read, and its objString is either a string or a table.
 * The string "context_completed" settles the chat's department and signals completion. A table
 * carries department and form details, which can add a bot form message or select a department.
 * setListener and setMeta must be called before start so that run sees them, and listener
 * callbacks are posted to the application handler.
 */
package chatform;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.models.Department;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.conversations.ui.ConversationsUtil;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.AppSettings;
import com.zoho.livechat.android.utils.DepartmentUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

import time.TimeUtil;

import com.zoho.livechat.android.listeners.ChatFormListener;

import json.JsonUtil;

import utils.StringUtils;

import forms.DepartmentInfo;

public class FormMessageSender extends Thread {
    private String avuid;
    private String message;
    /**
     * Id of the local message whose status run sets to Sent or Failure.
     */
    private String tempId;
    private SalesIQChat chat;
    private ChatFormListener listener;
    /**
     * When non-null, serialized to JSON and URL-encoded into the meta query parameter.
     */
    private Hashtable meta;

    public FormMessageSender(SalesIQChat chat, String avuid, String
            message, String tempId) {
        this.chat = chat;
        this.avuid = avuid;
        this.message = message;
        this.tempId = tempId;
    }

    public void setListener(ChatFormListener listener) {
        this.listener = listener;
    }

    public void setMeta(Hashtable meta) {
        this.meta = meta;
    }

    /**
     * Returns without sending anything or touching the message status when avuid or message is
     * null.
     */
    public void run() {
        if (avuid == null || message == null) {
            return;
        }
        // Becomes true as soon as the status is set to Sent. A later parse error then cannot
        // downgrade the message to Failure in the catch.
        boolean sent = false;
        try {
            // Only the message text is URL-encoded (UTF-8); avuid is appended as given.
            String urlstr = UrlUtil.getServerUrl() + "/" + LiveChatUtil.getScreenName() + "/sendmessage.ls?avuid=" + avuid +
                    "&msg=" + URLEncoder.encode(message, "UTF-8");
            if (meta != null) {
                urlstr += "&meta=" + URLEncoder.encode(JsonUtil.serialize(meta), "UTF-8");
            }
            LiveChatUtil.log("Form: SendMessage.ls url: " + urlstr);
            URL url = new URL(urlstr);
            HttpURLConnection urlConnection = LiveChatUtil.getCommonHeaders((HttpURLConnection) url.openConnection());
            // 30 seconds each for connecting and reading. A timeout or any other exception ends in
            // the catch below, which logs it and marks a message not yet Sent as Failure.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setInstanceFollowRedirects(true);
            // Reading the response code performs the request. Any code other than 200 ends at the
            // Failure update in the else branch.
            int statusCode = urlConnection.getResponseCode();
            LiveChatUtil.log("Form: SendMessage.ls | code : " + statusCode);
            if (statusCode == 200) {
                MessagesUtil.updateMessageStatus(chat.getChid(), tempId, Message.Status.Sent);
                sent = true;
                // The body must be a JSON array. An empty array or a different shape throws into
                // the catch, where the message stays Sent because sent is already true.
                ArrayList<Hashtable> resps = (ArrayList<Hashtable>) JsonUtil.deserialize(StringUtils.readStream(
                        urlConnection.getInputStream()));
                Hashtable resp = resps.get(0);
                Object object = resp.get("objString");
                // A table reply bumps the unread count by one and, if it contains mtime, also
                // updates the chat's last message time.
                if (!(object instanceof String)) {
                    Hashtable objString = (Hashtable) object;
                    if (objString.containsKey("mtime") && chat != null) {
                        chat.setLastmsgtime(LiveChatUtil.getLong(objString.get("mtime")));
                    }
                    if (chat != null) {
                        chat.setUnreadCount(chat.getUnreadCount() + 1);
                    }
                }
                if (chat != null) {
                    chat.setLastMessage(MessagesUtil.getLastMessage(chat.getConvID(), chat.getChid()));
                }
                // Persists the updated chat before the reply is interpreted further.
                CursorUtility.INSTANCE.syncConversation(chat);
                Message response = null;
                Message.Meta responseMeta = null;
                if (object instanceof String) {
                    // Compared case-insensitively. A chat with no department gets the first one
                    // returned by DepartmentUtils.getDepartments(false, null), if any.
                    if ("context_completed".equalsIgnoreCase("" + object)) {
                        if (chat != null && chat.getDeptid() == null) {
                            ArrayList<Department> depts = DepartmentUtils.getDepartments(false, null);
                            if (depts.size() > 0) {
                                Department department = depts.get(0);
                                chat.setDeptid(department.getId());
                                chat.setDepartmentName(department.getName());
                                CursorUtility.INSTANCE.syncConversation(chat);
                            }
                        } else {
                            AppSettings.setFormDepartmentInfo(null);
                        }
                        LiveChatUtil.setFormContextCompleted();
                        // Posting to the application handler makes the listener run on that
                        // handler's thread, not on this sender thread.
                        ZohoLiveChat.getApplicationManager().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onContextCompleted(chat.getChid());
                                }
                            }
                        });
                    }
                } else {
                    Hashtable objString = (Hashtable) object;
                    // A table containing errorMessage is ignored after the sync above: no
                    // department info is stored and no message is added.
                    if (!objString.containsKey("errorMessage")) {
                        final DepartmentInfo departmentInfo = new DepartmentInfo(objString);
                        // For a form reply with a blank message, the text comes from the message
                        // resource id if there is one, otherwise it becomes an empty string.
                        if (departmentInfo.getFormMeta() != null) {
                            if (departmentInfo.getMessage().trim().length() == 0) {
                                String message = (departmentInfo.getMessageResId() != null) ? (MobilistenInitProvider.getApplication().getString(departmentInfo.getMessageResId())) : "";
                                departmentInfo.setMessage(message);
                            }
                        }
                        AppSettings.setFormDepartmentInfo(departmentInfo);
                        LiveChatUtil.log("Form: SendMessage.ls resp: " + departmentInfo.toString());
                        String attenderName = null;
                        String attenderid = null;
                        boolean isBot = false;
                        // Attender name, id and bot flag come from the chat only when its status
                        // is 5.
                        if (chat.getStatus() == 5) {
                            attenderName = chat.getAttenderName();
                            isBot = chat.isBotAttender();
                            attenderid = chat.getAttenderid();
                        }
                        // The fallbacks are ordered. The id becomes form_sender, and the name is
                        // taken from the chat, then the reply's sender name, then the app's
                        // introduction string resource.
                        if (attenderid == null || attenderid.trim().isEmpty()) {
                            attenderid = "form_sender";
                        }
                        if (attenderName == null || attenderName.trim().isEmpty()) {
                            attenderName = departmentInfo.getSenderName();
                        }
                        if (attenderName == null || attenderName.trim().isEmpty()) {
                            attenderName = MobilistenInitProvider.getApplication().getString(R.string.livechat_messages_prechatform_introduction_name);
                        }
                        long ctime = TimeUtil.now() + 1;
                        if (departmentInfo.getFormMeta() != null) {
                            if (departmentInfo.getFormMeta().getDepartments() != null) {
                                // The first argument is true when the chat status is 5 or 6.
                                ArrayList<Department> depts = DepartmentUtils.getDepartments(chat.getStatus() == 5 || chat.getStatus() == 6, null);
                                // When the chat already names a department, the name is matched
                                // case-insensitively. Only the first match is reported to the
                                // listener, and no form message is added.
                                if (chat != null && chat.getDepartmentName() != null) {
                                    for (int i = 0; i < depts.size(); i++) {
                                        final Department department = depts.get(i);
                                        if (department.getName().equalsIgnoreCase(chat.getDepartmentName())) {
                                            ZohoLiveChat.getApplicationManager().getHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (listener != null) {
                                                        listener.onDepartmentSelected(department, chat.getChid());
                                                    }
                                                }
                                            });
                                            break;
                                        }
                                    }
                                } else if (depts.size() > 1) {
                                    response = Message.setBotAttender(MessagesUtil.createMessage(chat, departmentInfo.getMessage(), ctime, attenderid, attenderName, null, Message.Type.Text, Message.Status.Sent, departmentInfo.getMessageResId()), isBot);
                                    responseMeta = Message.Meta.setAsForm(MessagesUtil.createFormMeta(departmentInfo.getFormMeta()), true);
                                } else if (depts.size() == 1) {
                                    final Department department = depts.get(0);
                                    chat.setDeptid(department.getId());
                                    chat.setDepartmentName(department.getName());
                                    CursorUtility.INSTANCE.syncConversation(chat);
                                    ZohoLiveChat.getApplicationManager().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null) {
                                                listener.onDepartmentSelected(department, chat.getChid());
                                            }
                                        }
                                    });
                                }
                            } else {
                                response = Message.setBotAttender(MessagesUtil.createMessage(chat, departmentInfo.getMessage(), ctime, attenderid, attenderName, "", Message.Type.Text, Message.Status.Sent, departmentInfo.getMessageResId()), isBot);
                                responseMeta = MessagesUtil.createFormMeta(departmentInfo.getFormMeta());
                                if (responseMeta != null) {
                                    responseMeta = Message.Meta.setAsForm(responseMeta, true);
                                }
                            }
                            // response is set only by the several-departments case and the
                            // form-without-departments case. Only then is a message stored and the
                            // chat's draft reloaded.
                            if (response != null) {
                                if (responseMeta != null) {
                                    response = Message.addMeta(response, responseMeta);
                                }
                                MessagesUtil.addMessage(response, true);
                                ConversationsUtil.loadDraftAndRefresh(chat.getChid());
                            }
                        }
                    }
                }
            } else {
                MessagesUtil.updateMessageStatus(chat.getChid(), tempId, Message.Status.Failure);
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
            if (!sent) {
                MessagesUtil.updateMessageStatus(chat.getChid(), tempId, Message.Status.Failure);
            }
        }
    }
}
