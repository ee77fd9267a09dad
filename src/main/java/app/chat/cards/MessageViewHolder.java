package app.chat.cards;

import android.graphics.drawable.GradientDrawable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.ThemeUtils;

import app.call.UiUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import listeners.CardActionListener;
import listeners.ChatMessageListener;

/**
 * A row of the chat: one message, shown on the left for the operator (isOperator) and on the
 * right for the visitor. Holds what every kind of message shares: the widths a bubble may take,
 * the text and time styling, the delivery status icon and the cancel/retry of an attachment.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {

    protected final boolean isOperator;
    protected SalesIQChat chat;
    protected Message message;
    protected ChatMessageListener messageListener;

    public MessageViewHolder(View itemView, boolean isOperator) {
        super(itemView);
        this.isOperator = isOperator;
    }

    public void bind(SalesIQChat chat, Message message) {
        this.chat = chat;
        this.message = message;
    }

    public void setMessageListener(ChatMessageListener listener) {
        this.messageListener = listener;
    }

    /** The widest a message may be: the screen less the avatar column and the margins. */
    public int getMessageWidth() {
        return UiUtils.getScreenWidth() - UiUtils.dpToPx(72);
    }

    /** A card beside an image or options: narrower than a message, at most 260 dp. */
    public int getCardWidth() {
        return Math.min(getMessageWidth(), UiUtils.dpToPx(260));
    }

    /** Text of a bubble: the chat font, the side's text colour and links that open on a tap. */
    public void styleMessageText(TextView textView) {
        textView.setTypeface(UiUtils.getRegularTypeface());
        textView.setTextColor(ThemeUtils.getAttributeColor(textView.getContext(),
                isOperator ? android.R.attr.textColorPrimary : R.attr.siq_chat_message_textcolor_visitor));
        textView.setLinkTextColor(ThemeUtils.getAccentColor(textView.getContext()));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** The bubble's rounded background in the colour a theme attribute gives. */
    public void applyBackgroundColor(View view, int colorAttr) {
        applyRoundedBackground(view, UiUtils.dpToPx(12), colorAttr);
    }

    public void applyRoundedBackground(View view, int cornerRadius, int colorAttr) {
        view.setBackground(ThemeUtils.createRoundedBackground(GradientDrawable.RECTANGLE,
                ThemeUtils.getAttributeColor(view.getContext(), colorAttr), cornerRadius, 0, 0));
    }

    /**
     * The time of a message: inside the card (flexTimeText) when the card stands alone
     * (timeInCard), else under it (timeText, if there is one). The last message of the chat
     * always shows its time under the card when showLastTime is set.
     */
    public void bindTimeLayout(Message message, boolean timeInCard, ViewGroup card, TextView flexTimeText,
                               TextView timeText, boolean showLastTime) {
        String time = message.getFormattedClientTime();
        int color = ThemeUtils.getAttributeColor(card.getContext(), isOperator
                ? R.attr.siq_chat_message_time_textcolor_operator : R.attr.siq_chat_message_time_textcolor_visitor);
        boolean under = timeText != null && (!timeInCard || (showLastTime && message.isLastMessage()));
        if (flexTimeText != null) {
            flexTimeText.setVisibility(under ? View.GONE : View.VISIBLE);
            flexTimeText.setText(time);
            flexTimeText.setTextColor(color);
        }
        if (timeText != null) {
            timeText.setVisibility(under ? View.VISIBLE : View.GONE);
            timeText.setText(time);
            timeText.setTextColor(color);
        }
    }

    /** The clock while a message is on its way and the resend mark when it failed; none once sent. */
    public void updateStatusIcon(ImageView icon, Message.Status status, Boolean isRead) {
        if (status == Message.Status.Sending || status == Message.Status.Uploading) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.salesiq_sending);
        } else if (status == Message.Status.Failure) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.salesiq_vector_resend);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /** Tells the visitor how many options a selection card needs before it can be sent. */
    public void showMinimumSelectionMessage(int minimum) {
        Toast.makeText(itemView.getContext(),
                itemView.getContext().getString(R.string.minimum_selections_is_required, minimum), Toast.LENGTH_SHORT).show();
    }

    /**
     * A tap on an attachment's action icon: a failed message is handed to the listener to be sent
     * again and onResult is told so (true: show the row anew); otherwise nothing changes.
     */
    public void handleCancelOrRetry(SalesIQChat chat, Message message, ImageView icon, CardActionListener listener,
                                    Function2<Boolean, Message, Unit> onResult) {
        boolean retry = message != null && message.getStatus() == Message.Status.Failure && listener != null;
        if (retry) {
            listener.onMessageAction(message.getMessage(), message.getMessageType(), message.getId(), null);
        }
        onResult.invoke(retry, message);
    }
}
