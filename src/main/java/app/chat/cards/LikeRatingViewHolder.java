/*
 * Renders an operator chat card with message text, an optional image and a thumbs-up or
 * thumbs-down choice. The constructor looks up the views once and sets their fonts, time colours
 * and the unselected tint of both icons. Each bind then fills them for one message after the base
 * holder's bind. Only the last message shows the rating buttons, and onClick turns a tap on either
 * one into an action and a "true" or "false" value for the message listener. Card width depends on
 * whether an image or buttons are shown and on screen orientation, and image taps go to the card
 * action callback.
 */
package app.chat.cards;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;

import images.ImageLoader;
import listeners.CardActionListener;
import listeners.ChatMessageListener;
import app.call.UiUtils;

/**
 * Acts as the click listener for the like and dislike rows, while the card image gets its own
 * listener in bind.
 */
public class LikeRatingViewHolder extends MessageViewHolder implements View.OnClickListener {
    private ChatMessageListener listener;
    private TextView timeView;
    private TextView flexTimeView;
    private LinearLayout likeRatingParent;
    private LinearLayout likeParent, dislikeParent;
    private ImageView likeIcon, dislikeIcon;
    private TextView likeText;
    private TextView dislikeText;
    private TextView likeFlexCardText;
    private ConstraintLayout cardLayout;
    private ImageView cardImage;
    private CardActionListener callback;

    /**
     * The listener goes both to the base class and to a field here, because onClick reads the
     * field directly. Both icons start with the unselected tint, and bind never changes it.
     */
    public LikeRatingViewHolder(View itemView, boolean isFromCurrentUser,ChatMessageListener listener,CardActionListener callback) {
        super(itemView, isFromCurrentUser);
        super.setMessageListener(listener);
        this.listener = listener;
        this.callback = callback;
        cardLayout = itemView.findViewById(R.id.siq_chat_card_type_rating_like);
        cardImage = itemView.findViewById(R.id.siq_chat_card_image);
        likeFlexCardText = itemView.findViewById(R.id.siq_widget_like_flex_card_text);
        likeFlexCardText.setTypeface(UiUtils.getDefaultTypeface());
        styleMessageText(likeFlexCardText);
        likeRatingParent =  itemView.findViewById(R.id.siq_chat_card_like_rating_parent);
        likeParent =  itemView.findViewById(R.id.siq_chat_card_like_parent);
        dislikeParent =  itemView.findViewById(R.id.siq_chat_card_dislike_parent);
        likeIcon = itemView.findViewById(R.id.siq_chat_card_like_icon);
        dislikeIcon = itemView.findViewById(R.id.siq_chat_card_dislike_icon);
        likeIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(likeIcon.getContext(), R.drawable.salesiq_vector_like_flat, ThemeUtils.getAttributeColor(likeIcon.getContext(),R.attr.siq_chat_card_rating_like_unselected_icon_color)));
        dislikeIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(dislikeIcon.getContext(), R.drawable.salesiq_vector_dislike_flat, ThemeUtils.getAttributeColor(dislikeIcon.getContext(),R.attr.siq_chat_card_rating_like_unselected_icon_color)));
        likeText = itemView.findViewById(R.id.siq_chat_card_like_text);
        likeText.setTypeface(UiUtils.getDefaultTypeface());
        dislikeText = itemView.findViewById(R.id.siq_chat_card_dislike_text);
        dislikeText.setTypeface(UiUtils.getDefaultTypeface());

        flexTimeView = itemView.findViewById(R.id.siq_widget_like_flex_timeView);
        flexTimeView.setTextColor(ThemeUtils.getAttributeColor(flexTimeView.getContext(), R.attr.siq_chat_message_time_textcolor_operator));
        flexTimeView.setTypeface(UiUtils.getDefaultTypeface());

        timeView = itemView.findViewById(R.id.siq_widget_like_timeView);
        timeView.setTextColor(ThemeUtils.getAttributeColor(timeView.getContext(), R.attr.siq_chat_message_time_textcolor_operator));
        timeView.setTypeface(UiUtils.getDefaultTypeface());
    }

    /**
     * Reads orientation from the application's resources rather than from this view's context.
     */
    private static int getOrientation() {
        return MobilistenInitProvider.getApplication().getResources().getConfiguration().orientation;
    }

    @Override
    public void bind(SalesIQChat chat, final Message message) {
        super.bind(chat, message);
        applyBackgroundColor(cardLayout,R.attr.siq_chat_message_backgroundcolor_operator);
        cardLayout.setMaxWidth(getMessageWidth());
        MessagesAdapter.setMessageText(likeFlexCardText,message.getMessage(), isOperator);
        // The card wraps its content only when it has no image and no rating buttons
        boolean isWrap;
        // Each step of the chain can be null, and any null counts as no image, so the image view
        // is hidden.
        if(message.getMeta()!=null && message.getMeta().getDisplayCard()!=null && message.getMeta().getDisplayCard().getImage()!=null){
            isWrap = false;
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(cardImage, message.getMeta().getDisplayCard().getImage(), 12F);
        }else{
            isWrap = true;
            cardImage.setVisibility(View.GONE);
        }
        String lastMsgText = message.getFormattedClientTime();
        // The rating row is wired to this holder and shown only on the last message. Its time goes
        // in timeView, while other messages show flexTimeView instead, so only one time label is
        // visible at once.
        if (message.isLastMessage()) {
            isWrap = false;
            likeParent.setOnClickListener(this);
            dislikeParent.setOnClickListener(this);
            likeRatingParent.setVisibility(View.VISIBLE);
            flexTimeView.setVisibility(View.GONE);
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(lastMsgText);
        } else {
            timeView.setVisibility(View.GONE);
            likeRatingParent.setVisibility(View.GONE);
            flexTimeView.setVisibility(View.VISIBLE);
            flexTimeView.setText(lastMsgText);
        }

        // The layout params are cast directly to ConstraintLayout.LayoutParams, so the card must
        // sit inside a ConstraintLayout.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.cardLayout.getLayoutParams();
        if (isWrap) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
               // In landscape the width comes from the screen height, not from getMessageWidth.
               // For example, a 1080-pixel-high screen gives (int)(1080 * 0.80) = 864 pixels.
               params.width = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.80);
            } else {
                params.width = getMessageWidth();
            }
        }

        cardLayout.setMaxWidth(getMessageWidth());
        // The text is kept 28dp narrower than the card's maximum width.
        likeFlexCardText.setMaxWidth(getMessageWidth()-UiUtils.dpToPx(28.0F));
        cardLayout.setLayoutParams(params);

        // The listener is set again on every bind, so a recycled holder reports the message it
        // currently shows. Nothing happens when no callback was given.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onImageClicked(message);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            String action = null;
            String data = null;
            if (v.getId() == likeParent.getId()) {
                action = ":thumbsup:";
                data = "true";
            } else if (v.getId() == dislikeParent.getId()) {
                action = ":thumbsdown:";
                data = "false";
            }
            // The listener always gets the WidgetLikeRating type and a null last argument.
            listener.onMessageAction(action, Message.Type.WidgetLikeRating, data, null);
        }
    }
}
