/*
 * Binds a chat message that carries location-card metadata into a card with text, an optional
 * image, an optional action button and a time label. The constructor looks up each view once and
 * applies width, fonts and theme colours. bind fills the card and stores the message, which
 * onClick later reads, so bind must run before any button click. Tapping the button opens a dialog
 * fragment built from the message metadata as JSON; the location chosen there is handed to the
 * chat message listener through dispatchLocation.
 */
package app.chat.cards;

import android.graphics.PorterDuff;
import android.os.Bundle;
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
import com.zoho.livechat.android.ui.fragments.WidgetLocationDialogFragment;
import com.zoho.livechat.android.utils.ThemeUtils;

import images.ImageLoader;
import app.call.UiUtils;

import listeners.CardActionListener;
import listeners.ChatMessageListener;

public class LocationCardViewHolder extends BaseCardHolder implements View.OnClickListener {

    private Message message;
    private ChatMessageListener listener;
    private CardActionListener cardListener;
    private ImageView cardImage, buttonIcon;
    private TextView cardText, buttonText, timeView;
    private LinearLayout buttonLayout;
    private ConstraintLayout locationCard, flexLayout;

    public LocationCardViewHolder(View itemView, boolean isNormal, final ChatMessageListener listener, CardActionListener cardListener) {
        super(itemView, isNormal);
        super.setMessageListener(listener);
        this.listener = listener;
        this.cardListener = cardListener;

        locationCard = itemView.findViewById(R.id.siq_chat_card_type_location);
        flexLayout = itemView.findViewById(R.id.siq_widget_location_flex_layout);

        // The cast expects the card to sit in a ConstraintLayout; the fixed card width set here is
        // further capped by bind through setMaxWidth.
        ViewGroup.MarginLayoutParams cardParams = (ConstraintLayout.LayoutParams) locationCard.getLayoutParams();
        cardParams.width = getCardWidth();
        locationCard.setLayoutParams(cardParams);

        cardImage = itemView.findViewById(R.id.siq_chat_card_image);

        cardText = itemView.findViewById(R.id.siq_widget_location_card_text);
        cardText.setTypeface(UiUtils.getRegularTypeface());
        styleMessageText(cardText);

        buttonLayout = itemView.findViewById(R.id.siq_chat_card_button);
        // Tints the button's background drawable with a theme colour; SRC_ATOP keeps the
        // drawable's shape and recolours only its painted pixels.
        buttonLayout.getBackground().setColorFilter(ThemeUtils.getAttributeColor(buttonLayout.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);

        buttonText = itemView.findViewById(R.id.siq_chat_card_button_text);
        buttonText.setTypeface(UiUtils.getBoldTypeface());

        buttonIcon = itemView.findViewById(R.id.siq_chat_card_button_icon);
        buttonIcon.setColorFilter(ThemeUtils.getAccentColor(itemView.getContext()));

        timeView = itemView.findViewById(R.id.siq_widget_location_flex_timetextview);
        timeView.setTypeface(UiUtils.getRegularTypeface());
    }

    /**
     * Only clicks on the action button do anything, and the button gets this listener only inside
     * bind, so message is set by then.
     */
    public void onClick(View v) {
        if(v.getId() == buttonLayout.getId()){
            if (message.getMeta() != null) {
                // Assumes the button's context is an AppCompatActivity; the dialog is added over
                // the activity's content view and pushed on the back stack, so Back removes it.
                FragmentManager childFragmentManager = ((AppCompatActivity) buttonLayout.getContext()).getSupportFragmentManager();
                WidgetLocationDialogFragment widgetLocationDialogFragment = new WidgetLocationDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("data", DataModule.getGson().toJson(message.getMeta()));
                widgetLocationDialogFragment.setArguments(bundle);
                childFragmentManager.beginTransaction()
                        .add(android.R.id.content, widgetLocationDialogFragment)
                        .addToBackStack(WidgetLocationDialogFragment.class.getName())
                        .commit();
                // The location listener is set right after commit, which runs asynchronously, so
                // it is in place before the user can pick a location.
                widgetLocationDialogFragment.setLocationListener((label, messageType, latitude, longitude) -> dispatchLocation(label, messageType, latitude, longitude));
            }

        }
    }

    private void dispatchLocation(String label, Message.Type messageType, String latitude, String longitude) {
        // A result with a null label is dropped and never reaches the message listener.
        if (listener != null && label != null) {
            listener.onMessageAction(label, messageType, latitude, longitude);
        }
    }

    @Override
    public void bind(SalesIQChat chat, Message message) {
        super.bind(chat, message);
        this.message = message;
        locationCard.setMaxWidth(getMessageWidth());
        // Keeps the text 28dp narrower than the message width so it fits inside the card's inner
        // spacing.
        cardText.setMaxWidth(getMessageWidth() - UiUtils.dpToPx(28));
        flexLayout.setMaxWidth(getMessageWidth());
        MessagesAdapter.setMessageText(cardText, message.getMessage(), isOperator);

        // Cleared when either the image or the action button is shown
        boolean imageVisibility = true;
        // The image shows only when metadata, its display card and the image are all non-null;
        // each other path hides it, which also clears an image left from a recycled row.
        if (message.getMeta() != null) {
            if (message.getMeta().getDisplayCard() != null) {
                if (message.getMeta().getDisplayCard().getImage() != null) {
                    cardImage.setVisibility(View.VISIBLE);
                    // Loads the image with rounded corners of radius 12.
                    ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 12);
                    imageVisibility = false;
                } else
                    cardImage.setVisibility(View.GONE);
            } else
                cardImage.setVisibility(View.GONE);
        } else
            cardImage.setVisibility(View.GONE);

        // Set on every bind so the click always reports the message bound now, even when the image
        // is hidden.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardListener.onImageClick(message);
            }
        });

        // The action button is only offered on the last message for chat statuses 2, 5 and 6
        if (message.isLastMessage()) {
            // Besides being the last message with status 2, 5 or 6, the button needs metadata with
            // an input card; any other case hides it.
            if ((chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
                buttonLayout.setVisibility(View.VISIBLE);
                imageVisibility = false;
                String buttonTextLabel = message.getMeta().getInputCard().getLabel();
                // With no label from the input card, the button falls back to the built-in
                // select-location string.
                if (buttonTextLabel == null) {
                    buttonText.setText(R.string.livechat_widgets_location_select);
                } else {
                    buttonText.setText(buttonTextLabel);
                }
                if (chat.getStatus() == 4 || chat.getStatus() == 3) {
                    buttonLayout.setVisibility(View.GONE);
                } else {
                    // The holder itself handles the click, leading to onClick and the location
                    // dialog.
                    buttonLayout.setOnClickListener(this);
                }
            } else
                buttonLayout.setVisibility(View.GONE);
        } else
            buttonLayout.setVisibility(View.GONE);

        // imageVisibility is true here only when neither the image nor the button is shown, and it
        // is passed on to shape the time layout.
        bindTimeLayout(message, imageVisibility, locationCard, timeView, null, true);
    }

}
