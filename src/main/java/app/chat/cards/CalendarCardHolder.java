/*
 * Renders a chat card with message text, an optional image and a button that opens a calendar
 * dialog fragment. The constructor finds and styles the views once. bind fills them for one
 * message and decides whether the button shows. onClick opens the dialog from the message stored
 * by the latest bind, so bind must run before any click. Choices made in the dialog come back
 * through a DialogActionListener and go to the chat message listener given to the constructor,
 * which is also registered with the base class.
 */
package app.chat.cards;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.DataModule;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.ui.fragments.WidgetCalenderDialogFragement;
import com.zoho.livechat.android.utils.ThemeUtils;

import images.ImageLoader;
import listeners.CardActionListener;
import listeners.ChatMessageListener;
import com.zoho.livechat.android.listeners.DialogActionListener;
import app.call.UiUtils;

public class CalendarCardHolder extends BaseCardHolder implements View.OnClickListener {
    private TextView flexTimeText;
    private TextView timeText, cardText, cardButtonText;
    private ImageView cardButtonIcon;
    private LinearLayout cardButton;
    private ImageView cardImage;
    private ConstraintLayout cardLayout;
    private CardActionListener cardClickListener;
    /**
     * Set by each bind and read inside the delayed dialog task, so the dialog describes whichever
     * message was bound last, even if a rebind happens during the 200 ms delay.
     */
    private Message message;
    private ChatMessageListener actionListener;

    public CalendarCardHolder(View itemView, boolean grouped, ChatMessageListener listener, int availableWidthOfchat, CardActionListener actionListener) {
        super(itemView, grouped);
        super.setMessageListener(listener);
        this.actionListener = listener;
        this.cardClickListener = actionListener;
        cardLayout = itemView.findViewById(R.id.siq_chat_card_type_calendar);
        // The card's layout params must be ConstraintLayout.LayoutParams or this cast throws; the
        // card starts at getCardWidth(), which bind also uses as the minimum width.
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) cardLayout.getLayoutParams();
        params.width = getCardWidth();
        cardLayout.setLayoutParams(params);
        cardImage = itemView.findViewById(R.id.siq_chat_card_image);
        cardText = itemView.findViewById(R.id.siq_chat_calendar_card_text);
        cardText.setTypeface(UiUtils.getRegularTypeface());
        cardButton = itemView.findViewById(R.id.siq_chat_card_button);
        // SRC_ATOP paints the theme color only where the background drawable already has pixels,
        // so the drawable's shape and transparent areas are kept.
        cardButton.getBackground().setColorFilter(ThemeUtils.getAttributeColor(cardButton.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        cardButtonText = itemView.findViewById(R.id.siq_chat_card_button_text);
        cardButtonText.setTypeface(UiUtils.getBoldTypeface());
        cardButtonIcon = itemView.findViewById(R.id.siq_chat_card_button_icon);
        cardButtonIcon.setColorFilter(ThemeUtils.getAttributeColor(itemView.getContext(), R.attr.siq_chat_card_button_iconcolor));
        styleMessageText(cardText);
        flexTimeText = itemView.findViewById(R.id.siq_flex_calendar_timetextview);
        flexTimeText.setTypeface(UiUtils.getRegularTypeface());
        timeText = itemView.findViewById(R.id.siq_calendar_timetextview);
        timeText.setTypeface(UiUtils.getRegularTypeface());
    }

    @Override
    public void bind(SalesIQChat chat, Message msg) {
        super.bind(chat, msg);
        boolean hideTime = false;
        // The card can grow from getCardWidth() up to getMessageWidth() as its content needs.
        cardLayout.setMaxWidth(getMessageWidth());
        cardLayout.setMinWidth(getCardWidth());
        this.message = msg;
        MessagesAdapter.setMessageText(cardText, msg.getMessage(), isOperator);
        // Each link of the chain is checked, so a message without meta, display card or image
        // simply hides the image view; that case also sets hideTime, which is passed to
        // bindTimeLayout.
        if (msg.getMeta() != null && msg.getMeta().getDisplayCard() != null && msg.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.load(cardImage, msg.getMeta().getDisplayCard().getImage(), 12.0F);
        } else {
            cardImage.setVisibility(View.GONE);
            hideTime = true;
        }

        // A new listener is set on each bind, so a tap on the image reports the message bound now
        // rather than one from an earlier bind.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardClickListener.onCardClick(msg);
            }
        });

        // The button shows only for the last message, with chat status 2, 5 or 6, and only when
        // the meta carries an input card; in every other case it is set GONE, which also clears a
        // button shown by an earlier bind.
        if (msg.isLastMessage() && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)
                && msg.getMeta() != null && msg.getMeta().getInputCard() != null) {
            String label = msg.getMeta().getInputCard().getLabel();
            // A null label falls back to the built-in schedule string resource.
            if (label == null) {
                cardButtonText.setText(R.string.livechat_widgets_calendar_schedule);
            } else {
                cardButtonText.setText(label);
            }
            cardButton.setVisibility(View.VISIBLE);
            cardButton.setOnClickListener(this);
        } else {
            cardButton.setVisibility(View.GONE);
        }
        bindTimeLayout(msg, hideTime, cardLayout, flexTimeText, timeText, false);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cardButton.getId()) {
            // The dialog opens 200 ms after the tap on this thread's looper; the button's context
            // must be an AppCompatActivity or the cast throws.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    FragmentManager manager = ((AppCompatActivity) cardButton.getContext()).getSupportFragmentManager();
                    WidgetCalenderDialogFragement dialog = new WidgetCalenderDialogFragement();
                    dialog.setListener(new DialogActionListener() {

                        @Override
                        public void onDialogAction(String action, Message.Type type, String localUUID, String visibilityString) {
                            notifyAction(action, type, localUUID, visibilityString);
                        }
                    });
                    Bundle bundle = new Bundle();
                    // The dialog receives the meta of the last bound message, serialized with
                    // Gson, under the key "data".
                    bundle.putString("data", DataModule.getGson().toJson(message.getMeta()));
                    dialog.setArguments(bundle);
                    // The fragment is added over the activity's content view and put on the back
                    // stack, so Back removes it.
                    manager.beginTransaction().add(android.R.id.content, dialog).addToBackStack(null).commit();
                }
            }, 200);

        }
    }

    /**
     * Dialog results go to the message listener; with a null listener they are dropped.
     */
    private void notifyAction(String action, Message.Type type, String localuuid, String visibilityString) {
        if (actionListener != null) {
            actionListener.onMessageAction(action, type, localuuid, visibilityString);
        }
    }
}
