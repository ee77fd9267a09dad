// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.messages.ui;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** The chat's message list: one text row a message, plus what an input card has typed so far. */
public class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Message> messages = new ArrayList<>();
    private SalesIQChat chat;
    private Hashtable<String, String> inputData;

    /** Shows a message's text (simple HTML: bold, links, line breaks) with working links. */
    public static void setMessageText(TextView textView, String text, boolean isOperator) {
        String html = text == null ? "" : text.replace("\n", "<br>");
        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setMessages(List<Message> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    public void updateChat(SalesIQChat salesIQChat) {
        chat = salesIQChat;
    }

    public SalesIQChat getChat() {
        return chat;
    }

    /** What the visitor typed into the current input card (key "value"); null before. */
    public Hashtable<String, String> getInputData() {
        return inputData;
    }

    public void setInputData(Hashtable<String, String> data) {
        inputData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message message = messages.get(position);
        setMessageText((TextView) holder.itemView, message.getMessage(), message.getSender() != null);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
