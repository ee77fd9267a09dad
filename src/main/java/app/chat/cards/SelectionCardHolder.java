/*
 * Renders a chat card with text, an optional image or video thumbnail, and tappable option chips,
 * and turns taps into actions sent to the message listener. bind resets the selection state and
 * builds one chip per option through createOptionView, but only for a qualifying last message. In
 * a single-selection card a chip tap reports at once. In a multi-select card chips toggle entries
 * in selectedItems, for object options with ids, or in selectedLabels, for plain strings, and the
 * submit button's alpha tracks whether the minimum count is met. onClick reads that alpha to
 * choose between sending the joined selection and showing the minimum-selection message.
 */
package app.chat.cards;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.ui.customviews.FlowLayout;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import app.call.UiUtils;
import images.ImageLoader;
import listeners.CardActionListener;
import listeners.ChatMessageListener;
import json.JsonUtil;

public class SelectionCardHolder extends BaseCardHolder implements View.OnClickListener {
    private ConstraintLayout cardContainer;
    private TextView cardText;
    private FlowLayout optionsLayout;
    private ChatMessageListener selectionListener;
    private CardActionListener cardActionListener;
    /**
     * Plain-string option labels chosen in a multi-select card, in tap order; cleared on each
     * bind.
     */
    private ArrayList<String> selectedLabels = new ArrayList<String>();
    /**
     * Chosen object options, each a table with "id" and "text" keys; cleared on each bind and
     * serialized to JSON on submit.
     */
    private ArrayList<Hashtable<String, String>> selectedItems = new ArrayList<Hashtable<String, String>>();
    private LinearLayout buttonLayout;
    private TextView buttonText;
    private Message.Type cardType;
    private ImageView cardImage;
    private TextView flexTimeText, timeText;

    /**
     * Reset to false in bind and set to true when any option is a JSON object; onClick uses it to
     * pick which list to submit.
     */
    private boolean hasObjectOptions = false;
    /**
     * Updated from the input card only when bind reaches the options branch; onClick passes it to
     * the message shown when the button is tapped below the minimum.
     */
    private int minimumSelection = 1;
    /**
     * Overlay on the card image, made visible only for video cards, where tapping imageActionView
     * opens the card's link.
     */
    private final RelativeLayout imageMiddleView, imageActionView;
    private ImageView imageActionIcon;
    /**
     * Looks up and styles the views once per holder; the per-message content is applied later in
     * bind, which can run many times on the same holder.
     */
    public SelectionCardHolder(@NonNull View itemView, boolean isOperator, ChatMessageListener selectionListener, Message.Type cardType, CardActionListener cardActionListener) {
        super(itemView, isOperator);
        super.setMessageListener(selectionListener);
        this.selectionListener = selectionListener;
        this.cardType = cardType;
        this.cardActionListener = cardActionListener;

        cardContainer = itemView.findViewById(R.id.siq_chat_card_type_selection);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cardContainer.getLayoutParams();
        layoutParams.width = getMessageWidth();
        cardContainer.setLayoutParams(layoutParams);

        cardContainer.setOnClickListener(null);

        cardImage = itemView.findViewById(R.id.siq_chat_card_image);
        cardText = itemView.findViewById(R.id.siq_selection_widget_card_text);
        cardText.setTypeface(UiUtils.getRegularTypeface());
        styleMessageText(cardText);

        optionsLayout = itemView.findViewById(R.id.siq_chat_card_options);

        imageMiddleView = itemView.findViewById(R.id.siq_msg_att_img_middleview);
        imageActionView = itemView.findViewById(R.id.siq_imgactionview);
        imageActionIcon = itemView.findViewById(R.id.siq_imgactionimage);

        buttonLayout = itemView.findViewById(R.id.siq_chat_card_button);
        // The theme colour is drawn over the background drawable with SRC_ATOP, so the drawable
        // keeps its shape but takes the colour.
        buttonLayout.getBackground().setColorFilter(ThemeUtils.getAttributeColor(buttonLayout.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        // The holder handles button taps itself; onClick tells them apart by view id.
        buttonLayout.setOnClickListener(this);
        buttonText = itemView.findViewById(R.id.siq_chat_card_button_text);
        buttonText.setTypeface(UiUtils.getMediumTypeface());

        flexTimeText = itemView.findViewById(R.id.siq_flex_selection_widget_timetextview);
        flexTimeText.setTypeface(UiUtils.getRegularTypeface());
        timeText = itemView.findViewById(R.id.siq_selection_widget_timetextview);
        timeText.setTypeface(UiUtils.getRegularTypeface());
    }

    /**
     * Builds one chip as a wrapper RelativeLayout around a rounded, flat CardView that holds a
     * LinearLayout with the label. id is null for plain-string options, which sends taps down the
     * selectedLabels path. A maximumSelection of 0 means no upper limit.
     */
    private View createOptionView(final String label, final String id, final int minimumSelection, final int maximumSelection) {
        RelativeLayout relativeLayout = new RelativeLayout(optionsLayout.getContext());
        FrameLayout.LayoutParams relativeLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(relativeLayoutParams);

        final CardView card = new CardView(optionsLayout.getContext());
        RelativeLayout.LayoutParams cardLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        card.setLayoutParams(cardLayoutParams);
        card.setRadius(UiUtils.dpToPx(16f));
        card.setCardElevation(0f);
        card.setCardBackgroundColor(Color.TRANSPARENT);

        final LinearLayout optionLayout = new LinearLayout(optionsLayout.getContext());
        FrameLayout.LayoutParams optionLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionLayout.setLayoutParams(optionLayoutParams);

        LiveChatUtil.applySelectableItemBackground(optionLayout);
        optionLayout.setMinimumWidth(UiUtils.dpToPx(42f));
        optionLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Chips are created fresh on every bind while both selection lists are empty, so
        // multi-select chips always start in the unselected colours.
        if (cardType == Message.Type.WidgetSingleSelection) {
            optionLayout.setBackgroundColor(ThemeUtils.getAttributeColor(optionLayout.getContext(), R.attr.siq_chat_card_singleselection_backgroundcolor));
        } else {
            optionLayout.setBackgroundColor(ThemeUtils.getAttributeColor(optionLayout.getContext(), R.attr.siq_chat_card_multipleselection_unselected_backgroundcolor));
        }

        optionLayout.setClickable(true);

        final TextView optionText = new TextView(optionsLayout.getContext());
        optionText.setTypeface(UiUtils.getRegularTypeface());
        LinearLayout.LayoutParams optionTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionTextLayoutParams.setMargins(UiUtils.dpToPx(12f), UiUtils.dpToPx(8f), UiUtils.dpToPx(12f), UiUtils.dpToPx(8f));
        optionText.setLayoutParams(optionTextLayoutParams);
        optionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

        if (this.cardType == Message.Type.WidgetSingleSelection) {
            optionText.setTextColor(ThemeUtils.getAttributeColor(optionText.getContext(), R.attr.siq_chat_card_single_selection_chip_textcolor));
        } else {
            optionText.setTextColor(ThemeUtils.getAttributeColor(optionText.getContext(), R.attr.siq_chat_card_multipleselection_unselected_textcolor));
        }

        optionText.setText(label);

        optionText.setTypeface(UiUtils.getRegularTypeface());

        optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single selection keeps no local state: the label is sent as both the text and
                // the value, together with the id, which is null for plain options.
                if (cardType == Message.Type.WidgetSingleSelection) {
                    if (selectionListener != null) {
                        selectionListener.onMessageAction(label, Message.Type.WidgetSingleSelection, label, id);
                    }
                } else {
                    if (id != null) {
                        // Toggle: deselect if already chosen, otherwise select within the maximum
                        boolean isRemoved = true;
                        for (int index = 0; index < selectedItems.size(); index++) {
                            Hashtable<String, String> selection = selectedItems.get(index);
                            // Entries are matched by case-insensitive label text, not by id, so
                            // the loop removes the first entry whose "text" matches.
                            if (selection != null && label.equalsIgnoreCase(LiveChatUtil.getString(selection.get("text")))) {
                                selectedItems.remove(index);
                                optionLayout.setBackgroundColor(ThemeUtils.getAttributeColor(optionLayout.getContext(), R.attr.siq_chat_card_multipleselection_unselected_backgroundcolor));
                                optionText.setTextColor(ThemeUtils.getAttributeColor(optionText.getContext(), R.attr.siq_chat_card_multipleselection_unselected_textcolor));
                                isRemoved = false;
                                break;
                            }
                        }
                        if (isRemoved) {
                            // Example: with maximumSelection 3 and three entries already chosen, a
                            // fourth tap only shows the limit toast and changes nothing; a maximum
                            // of 0 skips this check.
                            if (maximumSelection != 0 && selectedItems.size() == maximumSelection) {
                                Toast.makeText(card.getContext(), R.string.livechat_widgets_select_limit_exceed, Toast.LENGTH_SHORT).show();
                            } else {
                                Hashtable<String, String> selection = new Hashtable<>();
                                selection.put("id", id);
                                selection.put("text", label);
                                selectedItems.add(selection);

                                optionLayout.setBackgroundColor(ThemeUtils.getAttributeColor(optionLayout.getContext(), R.attr.siq_chat_card_multipleselection_selected_backgroundcolor));
                                optionText.setTextColor(ThemeUtils.getAttributeColor(optionText.getContext(), R.attr.siq_chat_card_multipleselection_selected_textcolor));

                            }
                        }

                        // The 0.38 alpha marks the button as below the minimum, and onClick later
                        // tests alpha rather than recounting. Example: minimum 2 with one chosen
                        // gives 0.38, and a second pick raises it to 1.
                        if (selectedItems.size() < minimumSelection) {
                            buttonText.setAlpha(0.38f);
                        } else {
                            buttonText.setAlpha(1f);
                        }
                    } else {
                        // Plain labels use exact, case-sensitive equality, and remove(Object)
                        // drops only the first equal label.
                        if (selectedLabels.contains(label)) {
                            selectedLabels.remove(label);
                            optionLayout.setBackgroundColor(ThemeUtils.getAttributeColor(optionLayout.getContext(), R.attr.siq_chat_card_multipleselection_unselected_backgroundcolor));
                            optionText.setTextColor(ThemeUtils.getAttributeColor(optionText.getContext(), R.attr.siq_chat_card_multipleselection_unselected_textcolor));
                        } else {
                            if (maximumSelection != 0 && selectedLabels.size() == maximumSelection) {
                                Toast.makeText(card.getContext(), R.string.livechat_widgets_select_limit_exceed, Toast.LENGTH_SHORT).show();
                            } else {
                                selectedLabels.add(label);

                                optionLayout.setBackgroundColor(ThemeUtils.getAttributeColor(optionLayout.getContext(), R.attr.siq_chat_card_multipleselection_selected_backgroundcolor));
                                optionText.setTextColor(ThemeUtils.getAttributeColor(optionText.getContext(), R.attr.siq_chat_card_multipleselection_selected_textcolor));

                            }
                        }

                        if (selectedLabels.size() < minimumSelection) {
                            buttonText.setAlpha(0.38f);
                        } else {
                            buttonText.setAlpha(1f);
                        }
                    }
                }
            }
        });

        // Assembled as wrapper, then card, then optionLayout, then text; the click listener sits
        // on optionLayout, so the whole chip area responds.
        optionLayout.addView(optionText);
        card.addView(optionLayout);
        relativeLayout.addView(card);

        return relativeLayout;
    }

    /**
     * Opens the display card's link URL only when the listener and every step of the meta chain to
     * the URL are non-null.
     */
    private void openLinkFromCard(Message message, View view) {
        if (cardActionListener != null && message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getLinkInfo() != null && message.getMeta().getDisplayCard().getLinkInfo().getUrl() != null) {
            String url = message.getMeta().getDisplayCard().getLinkInfo().getUrl();
            LiveChatUtil.openUrl(LiveChatUtil.getString(url));
        }
    }

    /**
     * Converts dp to pixels for the time label's bottom margin; bind passes 4 when the submit
     * button is visible and 10 otherwise.
     */
    private void setTimeMargin(int marginInDp) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) timeText.getLayoutParams();
        marginLayoutParams.bottomMargin = UiUtils.dpToPx(marginInDp);
        timeText.setLayoutParams(marginLayoutParams);
    }

    @Override
    public void bind(SalesIQChat chat, Message item) {
        super.bind(chat, item);

        // The width is set again on every bind, and the text is kept 28dp narrower than the
        // container.
        cardContainer.setMaxWidth(getMessageWidth());
        cardText.setMaxWidth(cardContainer.getMaxWidth() - UiUtils.dpToPx(28f));

        // Holders are recycled, so without this reset a previous message's selections would carry
        // over and could be submitted with this card.
        selectedLabels.clear();
        selectedItems.clear();
        hasObjectOptions = false;

        MessagesAdapter.setMessageText(cardText, item.getMessage(), isOperator);
        this.imageMiddleView.setVisibility(View.GONE);

        boolean hasImageOrOptions = false;

        // An image shows when the display card has an image URL or a link thumbnail. For video
        // cards the thumbnail URL replaces the image URL, and a play overlay opens the link.
        if (item.getMeta() != null && item.getMeta().getDisplayCard() != null && (item.getMeta().getDisplayCard().getImage() != null || (item.getMeta().getDisplayCard().getLinkInfo() != null && item.getMeta().getDisplayCard().getLinkInfo().getThumbnailUrl() != null))) {
            String cardImageURL = item.getMeta().getDisplayCard().getImage();
            if (item.getMeta().getDisplayCard().getType() == Message.Type.WidgetVideo) {
                if (item.getMeta() != null && item.getMeta().getDisplayCard() != null && item.getMeta().getDisplayCard().getLinkInfo() != null) {
                    cardImageURL = LiveChatUtil.getString(item.getMeta().getDisplayCard().getLinkInfo().getThumbnailUrl());
                }
                this.imageMiddleView.setVisibility(View.VISIBLE);
                this.imageActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openLinkFromCard(item, view);
                    }
                });
                this.imageActionIcon.setImageResource(R.drawable.salesiq_vector_play);
                this.imageActionIcon.setPadding(0, 0, 0, 0);
            }
            // This flag tells bindTimeLayout whether the card is only text; options set it too.
            hasImageOrOptions = true;
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, cardImageURL, 12f);
        } else {
            cardImage.setVisibility(View.GONE);
        }
        // Reassigned on each bind so the listener refers to the item currently bound, even when
        // the image is hidden.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardActionListener.onImageClick(item);
            }
        });

        // Hidden by default so a recycled holder shows no chips or button unless this message
        // qualifies below.
        optionsLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        optionsLayout.setPadding(0, 0, 0, 0);
        // Options show only on the chat's last message when the status is 2, 5 or 6 and an input
        // card exists. removeAllViews runs only inside this branch, so in other cases old chips
        // stay in optionsLayout but hidden.
        if (item.getMeta() != null && item.isLastMessage() && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && item.getMeta().getInputCard() != null) {
            minimumSelection = item.getMeta().getInputCard().getMinimumSelection();
            optionsLayout.removeAllViews();
            JsonArray options = item.getMeta().getInputCard().getOptions() != null ? item.getMeta().getInputCard().getOptions().getAsJsonArray() : null;
            if (options != null && options.size() > 0) {
                optionsLayout.setPadding(0, 0, 0, UiUtils.dpToPx(10f));
                optionsLayout.setVisibility(View.VISIBLE);

                if (cardType == Message.Type.WidgetMultiSelect) {
                    buttonLayout.setVisibility(View.VISIBLE);
                    // selectedLabels was just cleared, so this gives 0.38 whenever the minimum is
                    // above 0, and 1 only when it is 0 or less.
                    if (selectedLabels.size() < item.getMeta().getInputCard().getMinimumSelection()) {
                        buttonText.setAlpha(0.38f);
                    } else {
                        buttonText.setAlpha(1f);
                    }
                }

                for (int i = 0; i < options.size(); i++) {
                    View view = null;
                    JsonElement option = options.get(i);
                    // Object options need "text" and "id" members readable as strings; any other
                    // non-null element is read through getAsString as a plain label.
                    if (option != null && !option.isJsonNull()) {
                        if (option.isJsonObject()) {
                            hasObjectOptions = true;
                            view = createOptionView(option.getAsJsonObject().get("text").getAsString(), option.getAsJsonObject().get("id").getAsString(), item.getMeta().getInputCard().getMinimumSelection(), item.getMeta().getInputCard().getMaximumSelection());
                        } else if (!option.isJsonNull()) {
                            view = createOptionView(option.getAsString(), null, item.getMeta().getInputCard().getMinimumSelection(), item.getMeta().getInputCard().getMaximumSelection());
                        }
                    }
                    if (view != null) {
                        optionsLayout.addView(view);
                    }
                }
                // Set even if every element was null and no chip was added, because the check
                // above only requires a non-empty array.
                hasImageOrOptions = true;
            }
        }

        // Only the flexible time label is recoloured by sender here; the plain time label keeps
        // its layout styling.
        if (isOperator) {
            flexTimeText.setTextColor(ThemeUtils.getAttributeColor(flexTimeText.getContext(), R.attr.siq_chat_message_time_textcolor_operator));
        } else {
            flexTimeText.setTextColor(ThemeUtils.getAttributeColor(flexTimeText.getContext(), R.attr.siq_chat_message_time_textcolor_visitor));
        }

        // The second argument is true only when neither an image nor options were shown.
        bindTimeLayout(item, !hasImageOrOptions, cardContainer, flexTimeText, timeText, true);
        if (buttonLayout.getVisibility() == View.VISIBLE) {
            setTimeMargin(4);
        } else {
            setTimeMargin(10);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == buttonLayout.getId()) {
            // Full alpha means the minimum selection has been reached
            if (buttonText.getAlpha() == 1) {
                // This flag picks which list holds the selection. It is set when any option of a
                // currently bound message was an object.
                if (hasObjectOptions) {
                    // The labels joined with ", " become the display text, and the full id/text
                    // tables go out as a JSON value. Example: picking "Red" (id 1) and then "Blue"
                    // (id 2) sends "Red, Blue".
                    if (!selectedItems.isEmpty() && selectionListener != null) {
                        ArrayList<String> labels = new ArrayList<>();
                        for (int index=0; index < selectedItems.size(); index++) {
                            Hashtable<String, String> ht = selectedItems.get(index);
                            labels.add(ht.get("text"));
                        }
                        selectionListener.onMessageAction(TextUtils.join(", ", labels), Message.Type.WidgetMultiSelect, JsonUtil.toJson(selectedItems), null);
                    }
                } else {
                    if (!selectedLabels.isEmpty() && selectionListener != null) {
                        // The plain labels are sent in tap order, both joined with ", " and as a
                        // JSON array.
                        selectionListener.onMessageAction(TextUtils.join(", ", selectedLabels), Message.Type.WidgetMultiSelect, JsonUtil.toJson(selectedLabels), null);
                    }
                }
            } else {
                // Uses the minimum stored by the most recent bind that reached the options branch.
                showMinimumSelectionMessage(minimumSelection);
            }
        }
    }
}
