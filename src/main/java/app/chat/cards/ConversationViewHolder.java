/*
 * Shows one chat in the visitor's list of chats and opens it through the listener on a tap.
 */
package app.chat.cards;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ui.fragments.ConversationFragment;

/**
 * A row of the visitor's chats: who attends it (or its department), its last message and how
 * many messages are unread. A tap opens the chat through the listener.
 */
public class ConversationViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    private final TextView messageView;
    private final TextView unreadView;
    private final ConversationFragment.ConversationListener listener;

    public ConversationViewHolder(View itemView, ConversationFragment.ConversationListener listener) {
        super(itemView);
        this.listener = listener;
        titleView = itemView.findViewById(R.id.siq_conversation_title);
        messageView = itemView.findViewById(R.id.siq_conversation_message);
        unreadView = itemView.findViewById(R.id.siq_conversation_unread_count);
    }

    public void bind(SalesIQChat chat) {
        // Before an operator takes the chat there is no attender name, so the department stands
        // in.
        String title = chat.getAttenderName() != null ? chat.getAttenderName() : chat.getDepartmentName();
        titleView.setText(title);
        Message last = chat.getLastMessage();
        // An empty text when there is no last message keeps a recycled row from showing another
        // chat's text.
        messageView.setText(last != null && last.getMessage() != null ? last.getMessage() : "");
        // The badge is hidden at zero, though its text is set either way.
        unreadView.setVisibility(chat.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        unreadView.setText(String.valueOf(chat.getUnreadCount()));
        // Each bind replaces the click listener, so a recycled row opens the chat bound last.
        itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onConversationClicked(chat);
            }
        });
    }
}
