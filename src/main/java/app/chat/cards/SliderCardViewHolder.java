/*
 * Renders a chat card with a message text, an optional image and, for the last message while the
 * chat has one of three statuses, a single-value or range slider with a Done button. The
 * constructor looks up and styles each child view once. bind then decides per message which parts
 * are visible, configures the seek bar from the input card's values and sizes the card. The
 * messageType given at construction picks single or range behaviour in three places: the seek bar
 * mode, the indicator text and the action sent on Done. Moving the thumbs updates the indicator
 * label through a range listener, and pressing Done reports the chosen values to the chat message
 * listener.
 */
package app.chat.cards;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.ui.customviews.slider.RangeSeekBar;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;

import app.call.UiUtils;
import images.ImageLoader;
import json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import listeners.CardActionListener;
import listeners.ChatMessageListener;

/**
 * Binds one slider card; the same holder may be bound to different messages, so bind resets
 * visibility, listeners and layout width on every call.
 */
public class SliderCardViewHolder extends BaseCardHolder {

    /**
     * Kept here as well as passed to the superclass so the Done click handler can report the
     * selection.
     */
    private ChatMessageListener actionListener;
    /**
     * Fixed for the holder's lifetime; WidgetSlider means one value, and any other type is handled
     * as a range.
     */
    private Message.Type messageType;

    private ConstraintLayout cardLayout;
    private LinearLayout sliderParent;
    private ConstraintLayout flexParent;
    private ImageView cardImage;
    private TextView cardText;
    private LinearLayout buttonLayout;
    private TextView buttonText;
    private RangeSeekBar seekBar;
    private RelativeLayout indicatorLayout;
    private TextView indicatorText;
    private TextView seekBarStart;
    private TextView seekBarEnd;
    private LinearLayout statusLayout;
    private TextView timeText;
    private TextView flexTimeText;

    /**
     * Receives taps on the card image together with the bound message.
     */
    private CardActionListener imageClickListener;

    /**
     * Looks up each child view and applies the styling that does not depend on a message, so bind
     * only has to set content, visibility and size.
     */
    public SliderCardViewHolder(View rootView, boolean isUnifiedMode, ChatMessageListener actionListener, Message.Type messageType, CardActionListener imageClickListener) {
        super(rootView, isUnifiedMode);
        super.setMessageListener(actionListener);
        this.actionListener = actionListener;
        this.messageType = messageType;
        this.imageClickListener = imageClickListener;
        cardLayout = rootView.findViewById(R.id.siq_chat_card_type_slider);
        // Clears any click listener on the card container itself.
        cardLayout.setOnClickListener(null);
        cardImage = rootView.findViewById(R.id.siq_chat_card_image);
        cardText = rootView.findViewById(R.id.siq_chat_card_text);
        cardText.setTypeface(UiUtils.getRegularTypeface());
        styleMessageText(cardText);
        sliderParent = rootView.findViewById(R.id.siq_chat_card_slider_parent);
        flexParent = rootView.findViewById(R.id.siq_slider_widget_flex_parent);
        buttonLayout = rootView.findViewById(R.id.siq_chat_card_button);
        buttonText = rootView.findViewById(R.id.siq_chat_card_button_text);
        // Tints the button's existing background with the theme color using SRC_ATOP, keeping the
        // drawable's shape while replacing its color.
        buttonLayout.getBackground().setColorFilter(ThemeUtils.getAttributeColor(buttonLayout.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        buttonText.setTypeface(UiUtils.getMediumTypeface());
        buttonText.setText(R.string.livechat_widgets_done);
        buttonText.setTextColor(ThemeUtils.getButtonTextColor(buttonText.getContext()));
        seekBar = rootView.findViewById(R.id.siq_slider_seekbar);
        indicatorLayout = rootView.findViewById(R.id.siq_chat_card_slider_indicator);
        ViewCompat.setBackground(indicatorLayout, createIndicatorBackground());
        indicatorText = rootView.findViewById(R.id.siq_chat_card_slider_indicator_text);
        indicatorText.setTypeface(UiUtils.getRegularTypeface());
        seekBarStart = rootView.findViewById(R.id.siq_slider_seekbar_start);
        seekBarStart.setTypeface(UiUtils.getRegularTypeface());
        seekBarEnd = rootView.findViewById(R.id.siq_slider_seekbar_end);
        seekBarEnd.setTypeface(UiUtils.getRegularTypeface());
        statusLayout = rootView.findViewById(R.id.siq_slider_widget_status_layout);
        timeText = rootView.findViewById(R.id.siq_slider_widget_timetextview);
        timeText.setTypeface(UiUtils.getRegularTypeface());
        flexTimeText = rootView.findViewById(R.id.siq_slider_widget_flex_timetextview);
        flexTimeText.setTypeface(UiUtils.getRegularTypeface());
    }

    /**
     * Single mode shows only the first value, while range mode joins all values, so ["10", "20"]
     * becomes "10 - 20".
     */
    private void setIndicatorText(ArrayList<String> values) {
        if(messageType == Message.Type.WidgetSlider) {
            indicatorText.setText(values.get(0));
        } else {
            String valueText = TextUtils.join(" - ", values);
            indicatorText.setText(valueText);
        }
    }

    /**
     * Rounded 4dp rectangle filled with the theme's indicator color, placed behind the slider's
     * value label.
     */
    private GradientDrawable createIndicatorBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(UiUtils.dpToPx(4.0F));
        drawable.setColor(ThemeUtils.getAttributeColor(itemView.getContext(), R.attr.siq_chat_card_slider_indicator_backgroundcolor));
        return drawable;
    }

    @Override
    public void bind(SalesIQChat chat, Message message) {
        super.bind(chat, message);
        // Cards showing neither an image nor the slider wrap their content
        boolean flexCard = true;
        applyBackgroundColor(cardLayout, R.attr.siq_chat_message_backgroundcolor_operator);
        // Caps the container at the standard message width so a wrapping card never grows wider
        // than other messages.
        flexParent.setMaxWidth(getMessageWidth());
        MessagesAdapter.setMessageText(cardText, message.getMessage(), this.isOperator);

        if(message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            flexCard = false;
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 12.0F);
        } else {
            cardImage.setVisibility(View.GONE);
        }
        // Set on every bind so the handler refers to the message bound now, not an earlier one.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageClickListener.onImageClick(message);
            }
        });

        // The slider is shown only for the last message while the chat has one of these statuses
        if(message.isLastMessage() && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
            sliderParent.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            int baseColor = ThemeUtils.getAttributeColor(itemView.getContext(), R.attr.siq_chat_card_slider_thumbcolor);
            // Track and tick mark colors come from the thumb color through applyAlpha, so the
            // slider keeps one hue; the track uses 14 and the tick marks 54 as the alpha argument.
            int baseTrackColor = ThemeUtils.applyAlpha(baseColor, 14);
            int darkTickMarkInRangeColor = ThemeUtils.applyAlpha(baseColor, 54);
            int lightTickMarkInRangeColor = ThemeUtils.applyAlpha(Color.WHITE, 54);
            List<Object> input;
            // Without an input card the slider gets an empty tick array, and the start and end
            // labels fall back to empty strings.
            if(message.getMeta() != null && message.getMeta().getInputCard() != null) {
                input = message.getMeta().getInputCard().getValues();
            } else {
                input = new ArrayList<>();
            }
            // Single mode is mode 1; the range type uses mode 2 and is the only case that sets a
            // range interval, here 1.
            if(messageType == Message.Type.WidgetSlider) {
                seekBar.setSeekBarMode(1);
                seekBar.setTickMarkTextArray(input.toArray(new String[input.size()]));
            } else {
                seekBar.setSeekBarMode(2);
                seekBar.setTickMarkTextArray(input.toArray(new String[input.size()]));
                seekBar.setRangeInterval(1);
            }
            seekBar.setIndicatorShowMode(1);
            seekBar.setIndicatorBackgroundColor(baseColor);
            seekBar.setProgressColors(baseTrackColor, baseColor);
            seekBar.setDotColor(darkTickMarkInRangeColor);
            seekBar.setDotColorLight(lightTickMarkInRangeColor);
            seekBar.setProgressHeight(UiUtils.dpToPx(4.0F));
            seekBar.setThumbDrawable(LiveChatUtil.changeDrawableColor(seekBar.getContext(), R.drawable.salesiq_circle_bg, baseColor));
            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are read when the button is pressed, so the current thumb positions
                    // are sent.
                    ArrayList<String> values = seekBar.getValues();
                    // Nothing is sent when no value is selected or no listener was supplied.
                    if(values.size() > 0 && actionListener != null) {
                        Message.Type type = Message.Type.WidgetSlider;
                        String valueText;
                        String value;
                        // Single: ["5"] sends "5" as both display text and value, with type
                        // WidgetSlider. Range: ["10", "20"] sends "10 - 20" as display text, the
                        // list serialized by JsonUtil.toJson as the value, and type
                        // WidgetRangeSlider.
                        if(messageType == Message.Type.WidgetSlider) {
                            valueText = values.get(0);
                            value = valueText;
                        } else {
                            valueText = TextUtils.join(" - ", values);
                            value = JsonUtil.toJson(values);
                            type = Message.Type.WidgetRangeSlider;
                        }
                        actionListener.onMessageAction(valueText, type, value, null);
                    }
                }
            });
            // The outer labels show the first and last input values, so inputs ["1", "5", "10"]
            // give "1" and "10".
            seekBarStart.setText(input.isEmpty() ? "" : input.get(0).toString());
            seekBarEnd.setText(input.isEmpty() ? "" : input.get(input.size()-1).toString());

            // Fills the label from the seek bar's current selection, so it matches the thumbs
            // before any change is reported.
            setIndicatorText(seekBar.getValues());
            seekBar.setOnRangeChangeListener(new RangeSeekBar.OnRangeChangeListener() {
                @Override
                public void onRangeChanged(ArrayList<String> values) {
                    setIndicatorText(values);
                }
            });
            // A visible slider needs the full card width, so the card stops wrapping its content.
            flexCard = false;
        } else {
            buttonLayout.setVisibility(View.GONE);
            sliderParent.setVisibility(View.GONE);
        }

        String time = message.getFormattedClientTime();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) cardLayout.getLayoutParams();
        // A card with neither image nor slider holds only text, so it wraps, shows the time in the
        // flex time view and hides the status row.
        if(flexCard) {
            params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            flexTimeText.setVisibility(View.VISIBLE);
            flexTimeText.setText(time);
            statusLayout.setVisibility(View.GONE);
            // In both branches the text is limited to the message width minus 28dp.
            cardText.setMaxWidth(getMessageWidth() - UiUtils.dpToPx(28));
        } else {
            params.width = getMessageWidth();
            cardText.setMaxWidth(getMessageWidth() - UiUtils.dpToPx(28));
            // Full-width cards show the time in the status row only for the last message; earlier
            // messages use the flex time view like wrapped cards.
            if(message.isLastMessage()) {
                statusLayout.setVisibility(View.VISIBLE);
                flexTimeText.setVisibility(View.GONE);
                timeText.setText(time);
            } else {
                statusLayout.setVisibility(View.GONE);
                flexTimeText.setVisibility(View.VISIBLE);
                flexTimeText.setText(time);
            }
        }
        // Height always wraps content; the params are set back on the card so the width chosen
        // above takes effect.
        params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        cardLayout.setLayoutParams(params);
    }
}
