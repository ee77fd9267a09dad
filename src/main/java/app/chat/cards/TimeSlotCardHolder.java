/*
 * Renders a time-slot card: message text, an optional image, and a button that opens a time-slot
 * dialog fragment on the last message of a chat with status 2, 5 or 6. bind fills the views, picks
 * the button label, sets the card width and always shows the formatted client time in the flex
 * time view. It also stores the message, which a later button click serializes for the dialog. The
 * dialog's chosen action is passed to the chat message listener given to the constructor, when
 * that listener is not null.
 */
package app.chat.cards;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.DataModule;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.ui.customviews.MobilistenFlexboxLayout;
import com.zoho.livechat.android.ui.fragments.WidgetTimeSlotDialogFragement;
import com.zoho.livechat.android.utils.ThemeUtils;

import images.ImageLoader;
import listeners.CardActionListener;
import listeners.ChatMessageListener;
import com.zoho.livechat.android.listeners.DialogActionListener;
import app.call.UiUtils;

public class TimeSlotCardHolder extends BaseCardHolder implements View.OnClickListener {

    private TextView cardText;
    private TextView buttonText;
    private TextView flexTimeText;
    MobilistenFlexboxLayout timeslotsLayout;
    private ConstraintLayout cardLayout;
    private CardActionListener cardClickListener;
    private View buttonView;
    private ImageView cardImage;
    /**
     * Written by bind and read by the delayed dialog task, so the dialog uses the message bound
     * most recently.
     */
    private Message message;
    private ChatMessageListener actionListener;

    public TimeSlotCardHolder(View itemView, boolean grouped, ChatMessageListener listener, int availableWidthOfchat, CardActionListener actionListener) {
        super(itemView, grouped);
        super.setMessageListener(listener);
        this.actionListener = listener;
        this.cardClickListener = actionListener;

        cardLayout = itemView.findViewById(R.id.siq_chat_card_type_timeslots);

        timeslotsLayout = itemView.findViewById(R.id.siq_timeslot_flex_layout);

        cardImage = itemView.findViewById(R.id.siq_chat_card_image);

        cardText = itemView.findViewById(R.id.siq_chat_card_text);
        cardText.setTypeface(UiUtils.getRegularTypeface());
        styleMessageText(cardText);

        buttonView = itemView.findViewById(R.id.siq_timeslot_button_view);
        // SRC_ATOP tints the button background with the theme color while keeping the drawable's
        // shape.
        buttonView.getBackground().setColorFilter(ThemeUtils.getAttributeColor(buttonView.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        buttonText = itemView.findViewById(R.id.siq_chat_card_button_text);
        buttonText.setTypeface(UiUtils.getBoldTypeface());

        flexTimeText = itemView.findViewById(R.id.siq_timeslot_flex_timetextview);
        flexTimeText.setTypeface(UiUtils.getRegularTypeface());
    }

    @Override
    public void bind(SalesIQChat chat, Message msg) {
        super.bind(chat, msg);
        boolean hideTime = false;
        // Caps the card at getMessageWidth(); the exact width is chosen further down from
        // hideTime.
        cardLayout.setMaxWidth(getMessageWidth());
        this.message = msg;

        MessagesAdapter.setMessageText(cardText, msg.getMessage(), isOperator);
        // Each link of the chain is checked; a missing image hides the view and sets hideTime,
        // unless the button branch below clears it.
        if (msg.getMeta() != null && msg.getMeta().getDisplayCard() != null && msg.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.load(cardImage, msg.getMeta().getDisplayCard().getImage(), 12.0F);
        } else {
            cardImage.setVisibility(View.GONE);
            hideTime = true;
        }

        // Set again on every bind, so a tap on the image reports the message bound now.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardClickListener.onCardClick(msg);
            }
        });

        // This branch reads the label from the meta's input card directly, so a last message in
        // status 2, 5 or 6 must carry both.
        if (msg.isLastMessage() && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
            buttonView.setVisibility(View.VISIBLE);
            String label = msg.getMeta().getInputCard().getLabel();
            // A null label falls back to the built-in time-slot button string.
            if (label == null) {
                buttonText.setText(R.string.livechat_widgets_timeslot_button);
            } else {
                buttonText.setText(label);
            }
            buttonView.setOnClickListener(this);
            // A visible button cancels hideTime, so the card takes getCardWidth() even when it has
            // no image.
            hideTime = false;
        } else {
            buttonView.setVisibility(View.GONE);
        }

        // The time is written straight into the flex view whatever hideTime is, instead of going
        // through bindTimeLayout.
        String time = msg.getFormattedClientTime();
        // The cast needs a ConstraintLayout parent. With no image and no button the width wraps
        // content, capped by the max width set above. Otherwise it is getCardWidth().
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) cardLayout.getLayoutParams();
        if (hideTime) {
            params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        } else {
            params.width = getCardWidth();
        }
        flexTimeText.setVisibility(View.VISIBLE);
        flexTimeText.setText(time);

        // Setting the params again applies the width chosen above and requests a new layout pass.
        cardLayout.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == buttonView.getId()) {
            // The dialog opens 200 ms after the tap; the button's context must be an
            // AppCompatActivity or the cast throws.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    FragmentManager manager = ((AppCompatActivity) buttonView.getContext()).getSupportFragmentManager();
                    WidgetTimeSlotDialogFragement dialog = new WidgetTimeSlotDialogFragement();
                    dialog.setListener(new DialogActionListener() {

                        @Override
                        public void onDialogAction(String action, Message.Type type, String localuuid, String visibilityString) {
                            // With a null listener the dialog's action is dropped.
                            if (actionListener != null) {
                                actionListener.onMessageAction(action, type, localuuid, visibilityString);
                            }
                        }
                    });
                    Bundle bundle = new Bundle();
                    // The dialog receives the stored message's meta, serialized with Gson, under
                    // the key "data".
                    bundle.putString("data", DataModule.getGson().toJson(message.getMeta()));
                    dialog.setArguments(bundle);
                    // The fragment is added over the activity's content view and put on the back
                    // stack, so Back removes it.
                    manager.beginTransaction().add(android.R.id.content, dialog).addToBackStack(null).commit();
                }
            }, 200);
        }
    }
}
