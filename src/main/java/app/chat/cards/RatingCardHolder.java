/*
 * Renders a rating card: message text, an optional image, and a row of tappable stars that appears
 * only on the last message of a chat with status 2, 5 or 6. The constructor caches ten star
 * containers and ten star images in parallel arrays, where index i holds star i + 1. bind resets
 * the row, shows as many containers as the input card's level, paints them unselected, sizes them
 * and wires their clicks. onClick reads the star number from the tapped container's tag, recolors
 * the row and, 100 ms later, reports that number to the chat message listener.
 */
package app.chat.cards;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;

import images.ImageLoader;
import listeners.CardActionListener;
import listeners.ChatMessageListener;
import app.call.UiUtils;

public class RatingCardHolder extends BaseCardHolder implements View.OnClickListener {

    private TextView cardText;
    private TextView timeText;
    private TextView flexTimeText;
    private ConstraintLayout cardLayout;
    private ConstraintLayout flexLayout;
    private LinearLayout starParent;

    /**
     * Indices 0 to 9 hold stars 1 to 10; starImages[i] is the image inside starLayouts[i], matched
     * by the ids below.
     */
    private RelativeLayout[] starLayouts = new RelativeLayout[10];
    private ImageView[] starImages = new ImageView[10];
    private LinearLayout statusLayout;

    private CardActionListener cardClickListener;
    private ImageView cardImage;
    private ChatMessageListener actionListener;

    public RatingCardHolder(View itemView, boolean grouped, ChatMessageListener listener, CardActionListener actionListener) {
        super(itemView, grouped);
        super.setMessageListener(listener);

        this.actionListener = listener;
        this.cardClickListener = actionListener;

        cardLayout = itemView.findViewById(R.id.siq_chat_card_type_rating_star);

        // The card starts as wide as getMessageWidth(); bind then caps it with setMaxWidth,
        // depending on whether an image or the star row shows.
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) cardLayout.getLayoutParams();
        params.width = getMessageWidth();

        cardLayout.setLayoutParams(params);

        cardImage = itemView.findViewById(R.id.siq_chat_card_image);

        cardText = itemView.findViewById(R.id.siq_chat_card_text);
        cardText.setTypeface(UiUtils.getRegularTypeface());
        styleMessageText(cardText);

        starParent = itemView.findViewById(R.id.siq_chat_card_star_parent);

        starLayouts[0] = itemView.findViewById(R.id.siq_star_1_parent);
        starLayouts[1] = itemView.findViewById(R.id.siq_star_2_parent);
        starLayouts[2] = itemView.findViewById(R.id.siq_star_3_parent);
        starLayouts[3] = itemView.findViewById(R.id.siq_star_4_parent);
        starLayouts[4] = itemView.findViewById(R.id.siq_star_5_parent);
        starLayouts[5] = itemView.findViewById(R.id.siq_star_6_parent);
        starLayouts[6] = itemView.findViewById(R.id.siq_star_7_parent);
        starLayouts[7] = itemView.findViewById(R.id.siq_star_8_parent);
        starLayouts[8] = itemView.findViewById(R.id.siq_star_9_parent);
        starLayouts[9] = itemView.findViewById(R.id.siq_star_10_parent);

        starImages[0] = itemView.findViewById(R.id.siq_star_1);
        starImages[1] = itemView.findViewById(R.id.siq_star_2);
        starImages[2] = itemView.findViewById(R.id.siq_star_3);
        starImages[3] = itemView.findViewById(R.id.siq_star_4);
        starImages[4] = itemView.findViewById(R.id.siq_star_5);
        starImages[5] = itemView.findViewById(R.id.siq_star_6);
        starImages[6] = itemView.findViewById(R.id.siq_star_7);
        starImages[7] = itemView.findViewById(R.id.siq_star_8);
        starImages[8] = itemView.findViewById(R.id.siq_star_9);
        starImages[9] = itemView .findViewById(R.id.siq_star_10);

        statusLayout = itemView.findViewById(R.id.siq_star_widget_status_layout);
        timeText = itemView.findViewById(R.id.siq_star_widget_timetextview);
        timeText.setTypeface(UiUtils.getRegularTypeface());

        flexLayout = itemView.findViewById(R.id.siq_star_widget_flex_layout);
        flexTimeText = itemView.findViewById(R.id.siq_star_widget_flex_timetextview);
        flexTimeText.setTypeface(UiUtils.getRegularTypeface());

    }

    /**
     * Resizes the first rating star images so that the row fits the card. Each star takes its size
     * plus twice its margin, so 5 stars at 27 + 18 = 45 dp use 225 dp, 6 at 41 dp use 246 dp, 7 at
     * 35 dp use 245 dp, 8 at 34 dp use 272 dp and 10 at 22 dp use 220 dp. A rating below 3 leaves
     * the current params untouched.
     */
    private void applyStarSize(int rating) {
        if (rating >= 3 && rating <= 5) {
            //27 x  27 img 9 margin
            for (int i = 0; i < rating; i++) {
                ImageView img = starImages[i];
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(27.0F), UiUtils.dpToPx(27.0F));
                int margin = UiUtils.dpToPx(9.0F);
                params.setMargins(margin, margin, margin, margin);
                img.setLayoutParams(params);
            }
        } else if (rating == 6) {
            //25 x  25 img 8 margin
            for (int i = 0; i < rating; i++) {
                ImageView img = starImages[i];
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(25.0F), UiUtils.dpToPx(25.0F));
                int margin = UiUtils.dpToPx(8.0F);
                params.setMargins(margin, margin, margin, margin);
                img.setLayoutParams(params);
            }
        } else if (rating == 7) {
            //23 x 23 img  6 margin
            for (int i = 0; i < rating; i++) {
                ImageView img = starImages[i];
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(23.0F), UiUtils.dpToPx(23.0F));
                int margin = UiUtils.dpToPx(6.0F);
                params.setMargins(margin, margin, margin, margin);
                img.setLayoutParams(params);
            }
        } else if (rating == 8) {
            //22 x 22 img  6 margin
            for (int i = 0; i < rating; i++) {
                ImageView img = starImages[i];
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(22.0F), UiUtils.dpToPx(22.0F));
                int margin = UiUtils.dpToPx(6.0F);
                params.setMargins(margin, margin, margin, margin);
                img.setLayoutParams(params);
            }
        } else if (rating >= 9) {
            //16 x 16 img  3 margin
            for (int i = 0; i < rating; i++) {
                ImageView img = starImages[i];
                // From nine stars up, the smallest size keeps even ten stars at 220 dp, narrower
                // than eight medium ones.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(16.0F), UiUtils.dpToPx(16.0F));
                int margin = UiUtils.dpToPx(3.0F);
                params.setMargins(margin, margin, margin, margin);
                img.setLayoutParams(params);
            }
        }
    }

    /**
     * Hides all ten containers and tags each with its 1-based star number, which onClick reads
     * back; the fall-through switch then shows the first rating of them. A rating of 1, 2 or above
     * 10 matches no case, so every star stays hidden.
     */
    private void showStars(int rating) {
        for (int i = 0; i < starLayouts.length; i++) {
            RelativeLayout tv = starLayouts[i];
            tv.setTag(i + 1);
            tv.setVisibility(View.GONE);
        }
        // Falls through so that the first `rating` stars become visible.
        switch (rating) {
            case 10:
                starLayouts[9].setVisibility(View.VISIBLE);
            case 9:
                starLayouts[8].setVisibility(View.VISIBLE);
            case 8:
                starLayouts[7].setVisibility(View.VISIBLE);
            case 7:
                starLayouts[6].setVisibility(View.VISIBLE);
            case 6:
                starLayouts[5].setVisibility(View.VISIBLE);
            case 5:
                starLayouts[4].setVisibility(View.VISIBLE);
            case 4:
                starLayouts[3].setVisibility(View.VISIBLE);
            // Case 3 turns on the first three stars itself, so three is the fewest stars the row
            // ever shows.
            case 3:
                starLayouts[2].setVisibility(View.VISIBLE);
                starLayouts[1].setVisibility(View.VISIBLE);
                starLayouts[0].setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bind(SalesIQChat chat, Message msg) {
        super.bind(chat, msg);
        boolean hideTime = false;
        MessagesAdapter.setMessageText(cardText, msg.getMessage(), isOperator);
        // Every link of the chain is checked; without an image the view is hidden and hideTime is
        // set, though a shown star row clears it again below.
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

        // When the row shows, the message must carry meta with an input card, because its level is
        // read directly and sets the number of stars.
        if (msg.isLastMessage() && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
            starParent.setVisibility(View.VISIBLE);
            int numberofStars = msg.getMeta().getInputCard().getLevel();
            showStars(numberofStars);
            // Every shown star starts unselected, which clears colors painted by an earlier tap on
            // this holder.
            for (int i = 0; i < numberofStars; i++) {
                ImageView tv = starImages[i];
                tv.setImageDrawable(LiveChatUtil.changeDrawableColor(itemView.getContext(), R.drawable.salesiq_vector_star, ThemeUtils.getAttributeColor(itemView.getContext(), R.attr.siq_chat_card_rating_star_unselected_color)));
            }
            // Runs after showStars with the same level, so exactly the visible images get resized.
            applyStarSize(numberofStars);
            // Only the containers made visible in this bind get this holder as click listener.
            RelativeLayout[] layouts = starLayouts;
            int count = layouts.length;
            for (int i = 0; i < count; ++i) {
                View tv = layouts[i];
                if (tv.getVisibility() == View.VISIBLE) {
                    tv.setOnClickListener(this);
                }
            }
            // A shown star row overrides a missing image, so the card uses getCardWidth() and
            // bindTimeLayout is told not to hide the time.
            hideTime = false;
        } else {
            starParent.setVisibility(View.GONE);
        }
        // hideTime is true only with no image and no star row; then the card may reach
        // getMessageWidth(), otherwise it is capped at getCardWidth(). In both cases the text
        // stays 28 dp, converted by dpToPx, narrower than the card's cap.
        if (hideTime) {
            cardLayout.setMaxWidth(getMessageWidth());
            cardText.setMaxWidth(getMessageWidth() - UiUtils.dpToPx(28.0F));
        } else {
            cardLayout.setMaxWidth(getCardWidth());
            cardText.setMaxWidth(getCardWidth() - UiUtils.dpToPx(28.0F));
        }
        bindTimeLayout(msg, hideTime, cardLayout, flexTimeText, timeText, true);
    }

    @Override
    public void onClick(View v) {
        // Only star containers get a tag, in showStars, so clicks on untagged views are ignored.
        if (v.getTag() == null) {
            return;
        }
        // The tag is the 1-based star number: tapping the fourth star gives rating 4, which paints
        // images 0 to 3 selected and images 4 to 9 unselected.
        final int rating = LiveChatUtil.getInteger(v.getTag());
        for (int i = 0; i < rating; i++) {
            ImageView tv = starImages[i];
            tv.setImageDrawable(LiveChatUtil.changeDrawableColor(itemView.getContext(), R.drawable.salesiq_vector_star, ThemeUtils.getAttributeColor(itemView.getContext(), R.attr.siq_chat_card_rating_star_selected_color)));
        }
        // At 10 every star is already selected, so there is nothing to clear.
        if (rating != 10) {
            for (int i = rating; i < 10; i++) {
                ImageView tv = starImages[i];
                tv.setImageDrawable(LiveChatUtil.changeDrawableColor(itemView.getContext(), R.drawable.salesiq_vector_star, ThemeUtils.getAttributeColor(itemView.getContext(), R.attr.siq_chat_card_rating_star_unselected_color)));
            }
        }
        // The star number goes out as both the action and the third argument, with type
        // WidgetStarRating, 100 ms after the tap; each tap posts its own report.
        if (actionListener != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    actionListener.onMessageAction(String.valueOf(rating), Message.Type.WidgetStarRating, String.valueOf(rating), null);
                }
            }, 100);
        }

    }
}
