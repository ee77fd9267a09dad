/*
 * Renders a chat card message made of body text, an optional image, a row of tappable suggestion
 * phrases and the client time. The constructor looks up the views once and stores both listeners.
 * bind fills the views for each message and calls createPhraseView once for each phrase with
 * non-empty text. Tapping a phrase chip sends its text to the suggestion listener, and tapping the
 * image passes the message to the card listener.
 */
package app.chat.cards;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.ui.customviews.FlowLayout;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.List;

import images.ImageLoader;
import listeners.CardActionListener;
import listeners.ChatMessageListener;
import app.call.UiUtils;

public class CardMessageViewHolder extends MessageViewHolder implements View.OnClickListener {

    private TextView cardText;
    private ImageView cardImage;
    private FlowLayout phrasesFlow;
    private TextView timeView;

    /**
     * Kept as a field as well as passed to setMessageListener, because each chip's click handler
     * calls it directly.
     */
    private ChatMessageListener suggestionListener;
    private ConstraintLayout phrasesLayout;
    private CardActionListener cardListener;

    /**
     * The listeners are called directly from the click handlers, so a null listener throws only
     * when a chip or the image is tapped, not while binding.
     */
    public CardMessageViewHolder(View itemView, boolean isAvatarEnabled, ChatMessageListener suggestionListener, CardActionListener cardListener) {
        super(itemView, isAvatarEnabled);
        setMessageListener(suggestionListener);
        this.suggestionListener = suggestionListener;
        this.cardListener = cardListener;
        cardImage = (ImageView) itemView.findViewById(R.id.siq_chat_card_image);
        phrasesLayout = (ConstraintLayout) itemView.findViewById(R.id.siq_chat_card_type_phrases);
        cardText = (TextView) itemView.findViewById(R.id.siq_chat_card_text);
        cardText.setTypeface(UiUtils.getBodyTypeface());
        styleMessageText(cardText);
        phrasesFlow = (FlowLayout) itemView.findViewById(R.id.siq_phrases_flowlayout);
        timeView = (TextView) itemView.findViewById(R.id.siq_attachment_timetextview);
        timeView.setTypeface(UiUtils.getBodyTypeface());
    }

    /**
     * The chip is inflated with a null parent, so its root gets no layout params from the XML;
     * WRAP_CONTENT FrameLayout params are set on it instead. The background is a theme-colored
     * rounded rectangle with 20dp corners and a 1.5dp stroke.
     */
    private View createPhraseView(String phrase) {
        View phraseView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.siq_item_bot_suggestions, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout nameViewParent = (LinearLayout) phraseView.findViewById(R.id.siq_suggestion_parent);
        nameViewParent.setLayoutParams(params);
        nameViewParent.setBackground(ThemeUtils.createRoundedBackground(GradientDrawable.RECTANGLE, ThemeUtils.getAttributeColor(nameViewParent.getContext(), R.attr.siq_chat_card_suggestionview_backgroundcolor), UiUtils.dpToPx(20), UiUtils.dpToPx(1.5f), ThemeUtils.getAttributeColor(nameViewParent.getContext(), R.attr.siq_chat_card_suggestionview_strokecolor)));
        RelativeLayout nameView = (RelativeLayout) phraseView.findViewById(R.id.siq_suggestion_view);
        TextView suggestionText = (TextView) phraseView.findViewById(R.id.siq_suggestion_text);
        suggestionText.setTypeface(UiUtils.getBodyTypeface());
        suggestionText.setText(phrase);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phrase text is passed as both the first and third argument and tagged
                // Message.Type.WidgetInputDropdown. The click handler captures the phrase text, so
                // each chip reports its own text.
                suggestionListener.onMessageAction(phrase, Message.Type.WidgetInputDropdown, phrase, null);
            }
        });
        return phraseView;
    }

    @Override
    public void bind(SalesIQChat chat, Message message) {
        super.bind(chat, message);

        MessagesAdapter.setMessageText(cardText, message.getMessage(), isOperator);
        // Set to 1 only when there is no image to load, and left at 0 when the image is shown. The
        // width choice below reads this flag.
        int isImageAvailable = 0;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(cardImage, message.getMeta().getDisplayCard().getImage(), 12.0f);
        } else {
            cardImage.setVisibility(View.GONE);
            isImageAvailable = 1;
        }
        // The listener is attached again on each bind so a recycled holder reports the current
        // message. It is attached even when the image is GONE.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardListener.onImageClick(message);
            }
        });
        // Hidden before the status check because removeAllViews runs only inside it. Chips left by
        // a previous bind therefore stay out of sight for cards with no display card or in other
        // chat states.
        phrasesFlow.setVisibility(View.GONE);
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
            // Phrases are offered only while the chat is in one of these states
            if ((chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
                phrasesFlow.removeAllViews();
                List<Message.Meta.DisplayCard.Phrase> phrases = message.getMeta().getDisplayCard().getPhrases();
                if (phrases != null && phrases.size() > 0) {
                    phrasesFlow.setVisibility(View.VISIBLE);
                    for (int i = 0; i < phrases.size(); i++) {
                        Message.Meta.DisplayCard.Phrase phrase = phrases.get(i);
                        // Phrases with null or empty text are skipped. If every phrase is skipped,
                        // the flow stays visible with no children.
                        if (phrase.getText() != null && !phrase.getText().isEmpty()) {
                            View phraseView = createPhraseView(phrase.getText());
                            phrasesFlow.addView(phraseView);
                        }
                    }
                }

            }
        }
        // Flag 1 (no image) gives the phrases container WRAP_CONTENT width, so it fits its chips.
        // Flag 0 (image shown) gives it getMessageWidth(), so it spans the same width as the
        // message.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) phrasesLayout.getLayoutParams();
        if (isImageAvailable == 1) {
            layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.width = getMessageWidth();
        }
        layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        phrasesLayout.setLayoutParams(layoutParams);
        timeView.setText(message.getFormattedClientTime());
    }

    @Override
    public void onClick(View view) {

    }

}
