/*
 * Shows a shared location as a card holding a map image, the message text, a send time and a
 * status icon. The constructor fixes the card's width to the card width with wrap-content height
 * and paints the background with the accent colour. bind fills the views only when the message
 * metadata holds a card value. Tapping the image builds a maps web URL from the message text and
 * coordinates and opens it through an ACTION_VIEW intent.
 */
package app.chat.cards;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import images.ImageLoader;
import app.call.UiUtils;

public class LocationViewHolder extends MessageViewHolder {
    private ConstraintLayout locationLayout;
    private ConstraintLayout backgroundLayout;
    private ImageView locationImage;
    private TextView locationText;
    private TextView timeText;
    private ImageView statusIcon;

    /**
     * The width set here once is capped again in every bind through setMaxWidth.
     */
    public LocationViewHolder(final View itemView, final boolean isFromCurrentUser) {
        super(itemView, isFromCurrentUser);
        locationLayout= itemView.findViewById(R.id.siq_msg_location);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) locationLayout.getLayoutParams();
        params.width = getCardWidth();
        params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        locationLayout.setLayoutParams(params);
        backgroundLayout = itemView.findViewById(R.id.siq_msg_location_bg);
        backgroundLayout.setBackgroundColor(ThemeUtils.getAccentColor(itemView.getContext()));
        locationImage =  itemView.findViewById(R.id.siq_location_image);
        locationText = itemView.findViewById(R.id.siq_location_text);
        locationText.setTypeface(UiUtils.getDefaultTypeface());
        timeText = itemView.findViewById(R.id.siq_location_timetextview);
        timeText.setTypeface(UiUtils.getDefaultTypeface());
        statusIcon = itemView.findViewById(R.id.siq_location_flex_status_icon);
    }

    @Override
    public void bind(SalesIQChat chat, final Message message) {
        super.bind(chat, message);
        locationLayout.setMaxWidth(getCardWidth());
        // The value stays null unless the metadata, its card data and that data's value are all
        // present, and then bind changes none of the views.
        Message.Meta.CardData.Value locationValue = null;
        if (message.getMeta() != null && message.getMeta().getCardData() != null && message.getMeta().getCardData().getValue() != null) {
            locationValue = message.getMeta().getCardData().getValue();
        }
        if (locationValue != null) {
            String imageUrl = locationValue.getImage();
            ImageLoader.loadImage(locationImage, imageUrl, 12f);
            locationText.setText(message.getMessage());
            // Time text colour follows who sent the message, with operator and visitor colours
            // taken from theme attributes.
            if (isOperator) {
                timeText.setTextColor(ThemeUtils.getAttributeColor(timeText.getContext(),R.attr.siq_chat_message_time_textcolor_operator));
            } else {
                timeText.setTextColor(ThemeUtils.getAttributeColor(timeText.getContext(),R.attr.siq_chat_message_time_textcolor_visitor));
            }
            // This copy is needed because locationValue is reassigned above, so it is not
            // effectively final and the lambda cannot capture it.
            Message.Meta.CardData.Value finalLocationValue = locationValue;
            locationImage.setOnClickListener(v -> LocationViewHolder.this.openInMaps(message, finalLocationValue, v));
            timeText.setText(message.getFormattedClientTime());
            // A null read flag counts as unread.
            updateStatusIcon(statusIcon, message.getStatus(), Boolean.TRUE.equals(message.isRead()));
        }
    }

    private void openInMaps(Message message, Message.Meta.CardData.Value locationValue, View v) {
        StringBuilder geoUri = new StringBuilder();
        geoUri.append("https://maps.google.com/maps?");
        geoUri.append("q=");
        try {
            geoUri.append(URLEncoder.encode(message.getMessage(),"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LiveChatUtil.log(e);
        }
        geoUri.append("@").append(locationValue.getLatitude()).append(",").append(locationValue.getLongitude());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri.toString()));
        // The activity starts only if some app can handle the intent. Otherwise the tap does
        // nothing instead of raising ActivityNotFoundException.
        if (mapIntent.resolveActivity(itemView.getContext().getPackageManager()) != null) {
            itemView.getContext().startActivity(mapIntent);
        }

    }
}
