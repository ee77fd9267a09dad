/*
 * Shows a chat card with text and an optional image. For the last message of a chat in certain
 * states that carries an input card, it also shows a tap target that opens a dialog listing
 * options taken from the card's JSON. bind reads the options, the preselected value, the single or
 * multiple mode and the min and max limits into fields. showDropdownDialog then builds a dialog in
 * which the adapter rows, the chip row and the submit button all edit one shared selectedValues
 * list. Every selection change goes through a SelectionListener that rebuilds the chips, search
 * text narrows the rows via filterOptions, and submit sends the chosen labels and their JSON
 * through the reply listener. bind must run before the dialog opens, because the dialog reads the
 * fields bind sets.
 */
package app.chat.cards;

import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.DataModule;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.ui.customviews.FlowLayout;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

import app.call.UiUtils;
import images.ImageLoader;
import listeners.CardActionListener;
import listeners.ChatMessageListener;

/**
 * Options, mode and limits are reset on each bind for the bound message. selectedValues is one
 * list reused across dialog openings and cleared at each opening, cancel and successful submit.
 */
public class DropdownCardHolder extends BaseCardHolder {
    private ConstraintLayout dropdownContainer;
    private ImageView cardImage;
    private TextView dropdownText;
    private LinearLayout dropdownParent;
    private RelativeLayout buttonParent;
    private ImageView dropdownButton;
    private TextView inputText;
    private TextView timeText;
    private TextView flexTimeText;
    private CardActionListener actionListener;
    private ChatMessageListener replySender;
    private String selectLabel;
    /**
     * Each option is expected to be a JSON object with "value" and "label" members. The field is
     * null after a bind whose input card has no options.
     */
    private JsonArray options = new JsonArray();
    /**
     * Working selection of the open dialog, shared by row clicks, checkbox clicks, chip removal
     * and the submit check.
     */
    private ArrayList<Message.RespondedMessage.Value> selectedValues = new ArrayList<>();
    DropdownAdapter adapter = null;
    boolean multiple = true;
    /**
     * Zero means no upper limit, as the check in the row listeners skips the limit when it is 0.
     */
    int maxSelection = 0;
    int minSelection = 0;
    /**
     * Option flagged "selected": true in the card JSON. It is cleared once the user deselects it,
     * so the selection listener stops adding it back.
     */
    Message.RespondedMessage.Value selectedValue = null;

    /**
     * Looks up the views once and applies styling that does not depend on the message. The
     * container width comes from getCardWidth in the base holder.
     */
    public DropdownCardHolder(View itemView, boolean isSent, ChatMessageListener replySender, CardActionListener actionListener) {
        super(itemView, isSent);
        this.actionListener = actionListener;
        this.replySender = replySender;
        dropdownContainer = itemView.findViewById(R.id.siq_chat_card_type_dropdown);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) dropdownContainer.getLayoutParams();
        params.width = getCardWidth();
        dropdownContainer.setLayoutParams(params);
        cardImage = itemView.findViewById(R.id.siq_chat_card_image);
        dropdownText = itemView.findViewById(R.id.siq_dropdown_card_text);
        dropdownText.setTypeface(UiUtils.getBodyTypeface());
        styleMessageText(dropdownText);

        inputText = itemView.findViewById(R.id.siq_chat_card_dropdown_edittext);
        // The placeholder field gets a rounded background with 4dp corners in the theme's card
        // button color.
        inputText.setBackground(ThemeUtils.createRoundedBackground(0, ThemeUtils.getAttributeColor(inputText.getContext(), R.attr.siq_chat_card_button_backgroundcolor), UiUtils.dpToPx(4.0F), 0, 0));
        inputText.setTypeface(UiUtils.getBodyTypeface());

        dropdownParent = itemView.findViewById(R.id.siq_chat_card_dropdown_parent);
        buttonParent = itemView.findViewById(R.id.siq_chat_card_dropdown_button_parent);
        dropdownButton = itemView.findViewById(R.id.siq_chat_card_dropdown_button);
        dropdownButton.setColorFilter(ThemeUtils.getAttributeColor(dropdownButton.getContext(), R.attr.siq_dropdown_downarrow_iconcolor), PorterDuff.Mode.SRC_ATOP);

        flexTimeText = itemView.findViewById(R.id.siq_flex_dropdown_timetextview);
        flexTimeText.setTypeface(UiUtils.getBodyTypeface());


        timeText = itemView.findViewById(R.id.siq_dropdown_timetextview);
        timeText.setTypeface(UiUtils.getBodyTypeface());

    }

    @Override
    public void bind(SalesIQChat chat, final Message message) {
        super.bind(chat, message);

        // Stays true only when the card has neither an image nor a dropdown. The card is then
        // sized to the narrower message width and the time is laid out alone.
        boolean timeAlone = false;
        MessagesAdapter.setMessageText(dropdownText, message.getMessage(), true);

        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 12.0F);
        } else {
            timeAlone = true;
            cardImage.setVisibility(View.GONE);
        }

        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onImageClick(message);

            }
        });

        // The dropdown is shown only for the last message, when it has input card meta and the
        // chat status is 2, 5 or 6. Any other combination hides it, so earlier cards show no
        // dropdown.
        if (message.isLastMessage() && message.getMeta() != null && message.getMeta().getInputCard() != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
            dropdownParent.setVisibility(View.VISIBLE);
            inputText.setText(message.getMeta().getInputCard().getPlaceholder());
            // Both fields start from null on every bind, so a value from a message previously
            // bound to this holder does not carry over.
            options = null;
            selectedValue = null;
            if (message.getMeta().getInputCard().getOptions() != null) {
                options = message.getMeta().getInputCard().getOptions().getAsJsonArray();
            }
            if(options != null) {
                // Non-object elements are skipped. If several options are flagged selected, the
                // last one in the array wins.
                for(int i=0; i < options.size(); i++) {
                    JsonElement optionElement = options.get(i);
                    if (optionElement.isJsonObject()) {
                        JsonObject option = optionElement.getAsJsonObject();
                        if(option.has("selected") && Boolean.TRUE.equals(option.get("selected").getAsBoolean())){
                            selectedValue = parseRespondedValue(option);
                        }
                    }
                }
            }
            // A null isMultiple counts as single selection.
            multiple = message.getMeta().getInputCard().isMultiple() != null && Boolean.TRUE.equals(message.getMeta().getInputCard().isMultiple());
            maxSelection = message.getMeta().getInputCard().getMaximumSelection();
            minSelection = message.getMeta().getInputCard().getMinimumSelection();
            selectLabel = message.getMeta().getInputCard().getSelectLabel();
            // A local copy is needed for the lambda. The dialog receives the preselected value as
            // it was at this bind.
            Message.RespondedMessage.Value value = selectedValue;

            View.OnClickListener onClickListener = view -> {
                showDropdownDialog(value,view);
            };

            dropdownParent.setOnClickListener(onClickListener);
            buttonParent.setOnClickListener(onClickListener);
            timeAlone = false;

        } else {
            dropdownParent.setVisibility(View.GONE);
        }

        // Example: with no image and no dropdown, the container is capped at the message width and
        // the text at 28dp less than that, leaving room for padding.
        if (timeAlone) {
            dropdownContainer.setMaxWidth(getMessageWidth());
            dropdownText.setMaxWidth(getMessageWidth() - UiUtils.dpToPx(28.0F));
        } else {
            dropdownContainer.setMaxWidth(getCardWidth());
            dropdownText.setMaxWidth(getCardWidth() - UiUtils.dpToPx(28.0F));
        }
        bindTimeLayout(message, timeAlone, dropdownContainer, flexTimeText, timeText, true);

    }

    /**
     * Used both when bind looks for the preselected option and when each dialog row is bound, so
     * both build values the same way.
     */
    private Message.RespondedMessage.Value parseRespondedValue(JsonObject option){
        // Expects both "value" and "label" to be present and "value" non-null. Gson throws when
        // asked for a string from a missing or JSON-null member; a JSON-null label gives null.
        return new Message.RespondedMessage.Value(option.get("value").getAsString(), option.get("label").isJsonNull() ? null : option.get("label").getAsString());
    }

    private void showDropdownDialog(Message.RespondedMessage.Value selectedValue, View view) {
        // Every opening starts from an empty selection; only the preselected value is seeded back
        // below.
        selectedValues.clear();
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        // The view's context must be an AppCompatActivity, or this cast throws ClassCastException.
        View layout = ((AppCompatActivity) view.getContext()).getLayoutInflater().inflate(R.layout.siq_dialog_dropdown, null);
        builder.setView(layout);
        View separatorView = layout.findViewById(R.id.siq_dialog_dropdown_separatorview);
        FlowLayout flowLayout = (FlowLayout) layout.findViewById(R.id.siq_dropdown_flowlayout);
        TextView submitView = (TextView) layout.findViewById(R.id.siq_dialog_dropdown_submit);
        // The submit button keeps its layout text unless the card supplies a non-empty select
        // label.
        if(selectLabel != null && selectLabel.length() > 0){
            submitView.setText(selectLabel);
        }
        submitView.setTypeface(UiUtils.getButtonTypeface());
        // Submit starts in the tertiary text color. The selection listener switches it to the
        // accent color whenever at least one chip is drawn.
        submitView.setTextColor(ThemeUtils.getAttributeColor(submitView.getContext(), android.R.attr.textColorTertiary));

        TextView cancelView = (TextView) layout.findViewById(R.id.siq_dialog_dropdown_cancel);
        cancelView.setTypeface(UiUtils.getButtonTypeface());
        cancelView.setTextColor(ThemeUtils.getAttributeColor(cancelView.getContext(), android.R.attr.textColorTertiary));

        int paddingVal = UiUtils.dpToPx(10.0F);
        int sidePadding = UiUtils.dpToPx(12.0F);
        cancelView.setPadding(sidePadding, paddingVal, sidePadding, paddingVal);
        submitView.setPadding(sidePadding, paddingVal, sidePadding, paddingVal);
        LiveChatUtil.applySelectableItemBackground(cancelView);
        LiveChatUtil.applySelectableItemBackground(submitView);

        EditText searchView = (EditText) layout.findViewById(R.id.siq_dialog_dropdown_searchview);
        searchView.setTypeface(UiUtils.getBodyTypeface());
        RelativeLayout submitlayout = (RelativeLayout) layout.findViewById(R.id.siq_dialog_dropdown_submit_parent);
        submitlayout.getBackground().setColorFilter(ThemeUtils.getAttributeColor(submitlayout.getContext(), R.attr.siq_dialog_background_color), PorterDuff.Mode.SRC_ATOP);
        TextView emptyView = (TextView) layout.findViewById(R.id.siq_dropdown_emptyview_text);
        emptyView.setVisibility(View.GONE);
        RecyclerView recyclerView = layout.findViewById(R.id.siq_dialog_dropdown_recyclerview);

        // The dialog is created before the submit and cancel listeners are attached, so those
        // closures can dismiss it.
        AlertDialog dialog = builder.create();
        if(dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.siq_dialog_background);
        }



        // The preselected value is seeded only if it has a non-empty label. Its row then binds as
        // checked and it counts toward submit even if the user never touches it.
        if(selectedValue != null && selectedValue.getLabel() != null && selectedValue.getLabel().length() > 0 && !selectedValues.contains(selectedValue)) {
            selectedValues.add(selectedValue);
        }


        adapter = new DropdownAdapter(options, ((items, listener) -> {
            // the preselected option is read anew on every change, since deselecting it clears the field
            Message.RespondedMessage.Value preselected = DropdownCardHolder.this.selectedValue;

            // Chips are rebuilt from scratch on every change. The separator stays visible and the
            // chip row stays hidden until at least one chip is added.
            flowLayout.removeAllViews();
            separatorView.setVisibility(View.VISIBLE);
            flowLayout.setVisibility(View.GONE);
            submitView.setTextColor(ThemeUtils.getAttributeColor(submitView.getContext(), android.R.attr.textColorTertiary));
            // If the preselected value is still set but missing from items, it is added back. The
            // nested call below then runs this listener again with it included: that pass clears
            // the chips and redraws them all in the loop. Because contains is now true, the second
            // pass does not recurse further.
            if(preselected != null && preselected.getLabel() != null && preselected.getLabel().length() > 0 && !items.contains(preselected)) {
                items.add(preselected);

                submitView.setTextColor(ThemeUtils.getAttributeColor(submitView.getContext(), R.attr.colorAccent));
                View chipView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.siq_dropdown_item_chipview, null);
                FrameLayout.LayoutParams chipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout chipViewLayout = (LinearLayout) chipView.findViewById(R.id.siq_dropdown_chipview_layout);
                chipViewLayout.setLayoutParams(chipParams);
                chipViewLayout.setBackground(ThemeUtils.createRoundedBackground(0, ThemeUtils.getAttributeColor(chipViewLayout.getContext(), R.attr.siq_dialog_background_color), UiUtils.dpToPx(20.0F), UiUtils.dpToPx(1.5F), ThemeUtils.getAttributeColor(chipViewLayout.getContext(), R.attr.siq_dropdown_chipview_strokecolor)));

                ImageView chipIcon = (ImageView) chipView.findViewById(R.id.siq_dropdown_chipview_icon);
                chipIcon.setColorFilter(ThemeUtils.getAttributeColor(chipIcon.getContext(), R.attr.siq_cancel_iconcolor));

                TextView chipText = (TextView) chipView.findViewById(R.id.siq_dropdown_chipview_text);
                chipText.setTextColor(ThemeUtils.getAttributeColor(chipText.getContext(), android.R.attr.textColorPrimary));
                chipText.setTypeface(UiUtils.getBodyTypeface());
                chipText.setText(preselected.getLabel());
                separatorView.setVisibility(View.INVISIBLE);
                flowLayout.setVisibility(View.VISIBLE);
                flowLayout.addView(chipView);
                // Tapping this chip drops the preselected value from items and clears the field,
                // so later changes stop adding it back.
                chipIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshAdapter();
                        if (!items.contains(preselected)) {
                            items.add(preselected);
                        } else {
                            items.remove(preselected);
                            DropdownCardHolder.this.selectedValue = null;
                        }
                        if(items.isEmpty()){
                            DropdownCardHolder.this.selectedValue = null;
                        }

                    }
                });
                listener.onSelectionChanged(items, listener);
            }

            // One chip is drawn per selected value, labelled with its label. Any chip switches the
            // submit text to the accent color.
            for (int i = 0; i < items.size(); i++) {
                submitView.setTextColor(ThemeUtils.getAttributeColor(submitView.getContext(), R.attr.colorAccent));
                View chipView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.siq_dropdown_item_chipview, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout chipViewLayout = (LinearLayout) chipView.findViewById(R.id.siq_dropdown_chipview_layout);
                chipViewLayout.setLayoutParams(params);
                chipViewLayout.setBackground(ThemeUtils.createRoundedBackground(0, ThemeUtils.getAttributeColor(chipViewLayout.getContext(), R.attr.siq_dialog_background_color), UiUtils.dpToPx(20.0F), UiUtils.dpToPx(1.5F), ThemeUtils.getAttributeColor(chipViewLayout.getContext(), R.attr.siq_dropdown_chipview_strokecolor)));

                ImageView chipIcon = (ImageView) chipView.findViewById(R.id.siq_dropdown_chipview_icon);
                chipIcon.setColorFilter(ThemeUtils.getAttributeColor(chipIcon.getContext(), R.attr.siq_cancel_iconcolor));

                TextView chipText = (TextView) chipView.findViewById(R.id.siq_dropdown_chipview_text);
                chipText.setTextColor(ThemeUtils.getAttributeColor(chipText.getContext(), android.R.attr.textColorPrimary));
                chipText.setTypeface(UiUtils.getBodyTypeface());
                chipText.setText(items.get(i).getLabel());
                separatorView.setVisibility(View.INVISIBLE);
                flowLayout.setVisibility(View.VISIBLE);
                flowLayout.addView(chipView);
                // The loop variable is not effectively final, so each chip's listener captures its
                // own copy of the index.
                int index = i;
                chipIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter redraw re-reads checkbox state from the shared list, so the
                        // removed value's row shows unchecked. The listener call then rebuilds the
                        // chips.
                        refreshAdapter();
                        Message.RespondedMessage.Value item = items.get(index);
                        if (!items.contains(item)) {
                            items.add(item);
                        } else {
                            items.remove(item);

                        }
                        // Once nothing is left selected, the preselected field is cleared as well,
                        // so the listener cannot re-add it.
                        if(items.isEmpty()){
                            DropdownCardHolder.this.selectedValue = null;
                        }
                        listener.onSelectionChanged(items, listener);

                    }
                });
            }
        }));
        // The adapter starts with the full options list; search later swaps in filtered arrays.
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));


        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A query with visible characters filters by label. An empty or whitespace-only
                // query restores the full options list.
                if (options != null && charSequence.toString().trim().length() > 0) {
                    JsonArray searchResults = filterOptions(charSequence, options);
                    if(searchResults.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // Example: the query "re" keeps labels "Red" and "Green" and drops "Blue". The
                    // selection is unaffected because it lives in selectedValues, not in the shown
                    // rows.
                    adapter.setItems(filterOptions(charSequence, options));
                } else {
                    adapter.setItems(options);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected, showMinimumSelectionMessage from the base holder is
                // shown. Example: with a minimum of 2 and one value chosen, the toast names 2 and
                // the dialog stays open.
                if(selectedValues.size() > 0) {
                    if(selectedValues.size() >= minSelection) {
                        dialog.dismiss();
                        // Example: values labelled "Red" and "Blue" are sent as the text "Red,
                        // Blue". The Gson JSON of the value list goes along as the payload.
                        replySender.onMessageAction(TextUtils.join(", ", Message.RespondedMessage.Value.getLabels(selectedValues)), Message.Type.WidgetInputDropdown, DataModule.getGson().toJson(selectedValues), null);
                        selectedValues.clear();

                    } else {
                        Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.minimum_selections_is_required, minSelection), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showMinimumSelectionMessage(minSelection);
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel discards the working selection, so the next opening starts from the
                // preselected value alone.
                selectedValues.clear();
                dialog.dismiss();
            }
        });

        dialog.show();
        // Once the dialog is shown, its window is sized to the screen width and height minus 50dp
        // each.
        if(dialog.getWindow() != null) {
            dialog.getWindow().setLayout(UiUtils.getScreenWidth() - UiUtils.dpToPx(50.0F), UiUtils.getScreenHeight() - UiUtils.dpToPx(50.0F));
        }


    }

    /**
     * Re-binds every visible row, which re-reads each checkbox from selectedValues.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows come from a JsonArray that is either the full options or a search result. A row's
     * checked state is never stored; it is derived from selectedValues each time the row binds.
     */
    class DropdownAdapter extends RecyclerView.Adapter<DropdownAdapter.OptionViewHolder> {

        JsonArray items;
        SelectionListener listener;

        DropdownAdapter(JsonArray items, SelectionListener listener) {
            this.items = items;
            this.listener = listener;
        }

        /**
         * Replacing the array redraws every row while the selection stays in the outer list.
         */
        public void setItems(JsonArray items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public class OptionViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout itemParent;
            AppCompatCheckBox checkBox;
            TextView labelView;


            public OptionViewHolder(View itemView) {
                super(itemView);
                itemParent = itemView.findViewById(R.id.siq_dropdown_item_parent);
                checkBox = itemView.findViewById(R.id.siq_dropdown_checkbox);
                labelView = itemView.findViewById(R.id.siq_dropdown_label_name);
                labelView.setTypeface(UiUtils.getBodyTypeface());
                labelView.setTextColor(ThemeUtils.getAttributeColor(labelView.getContext(), R.attr.siq_forms_phone_code_list_text_color));

            }

        }

        @Override
        public DropdownAdapter.OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_item_dropdown, parent, false);
            return new OptionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DropdownAdapter.OptionViewHolder holder, int position) {
            JsonElement optionElement = items.get(position);
            if (optionElement.isJsonObject()) {
                JsonObject option = optionElement.getAsJsonObject();

                String label = null;
                // A JSON-null label leaves the row text empty.
                if (!option.get("label").isJsonNull()) {
                    label = option.get("label").getAsString();
                }
                Message.RespondedMessage.Value value = parseRespondedValue(option);


                holder.labelView.setText(label);
                // A checked row also runs the selection listener, so the chips match the shared
                // list after rows are redrawn.
                if (!selectedValues.contains(value)) {
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                    listener.onSelectionChanged(selectedValues, listener);
                }
                String finalLabel = label;
                holder.itemParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Multiple mode: an unselected value is added unless the limit is reached.
                        // A selected value is removed, and the preselected field is cleared if its
                        // label matches this row's label, ignoring case.
                        if (multiple) {
                            if (!selectedValues.contains(value)) {
                                // Example: with maxSelection 3 and three values chosen, a fourth
                                // tap shows the limit toast and adds nothing. With maxSelection 0
                                // this check never blocks.
                                if (maxSelection != 0 && selectedValues.size() == maxSelection) {
                                    Toast.makeText(holder.itemParent.getContext(), R.string.livechat_widgets_select_limit_exceed, Toast.LENGTH_SHORT).show();
                                } else {
                                    holder.checkBox.setChecked(true);
                                    selectedValues.add(value);
                                }
                            } else {
                                holder.checkBox.setChecked(false);
                                selectedValues.remove(value);
                                if (DropdownCardHolder.this.selectedValue != null && DropdownCardHolder.this.selectedValue.getLabel() != null && DropdownCardHolder.this.selectedValue.getLabel().equalsIgnoreCase(finalLabel)) {
                                    DropdownCardHolder.this.selectedValue = null;
                                }
                            }
                        } else {
                            // Single mode: the tapped value replaces any earlier choice and
                            // tapping the chosen one empties the list. Redrawing all rows unchecks
                            // the rest.
                            selectedValue = null;
                            if (!selectedValues.contains(value)) {
                                selectedValues.clear();
                                selectedValues.add(value);
                                holder.checkBox.setChecked(true);
                            } else {
                                selectedValues.clear();
                                holder.checkBox.setChecked(false);
                            }
                            adapter.notifyDataSetChanged();

                        }
                        listener.onSelectionChanged(outerHolder().selectedValues, listener);
                    }
                });
                // Same rules as the row tap. The checkbox has already toggled itself when this
                // runs, so the over-limit case sets it back to unchecked.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (multiple) {
                            if (!selectedValues.contains(value)) {
                                if (maxSelection != 0 && selectedValues.size() == maxSelection) {
                                    Toast.makeText(holder.itemParent.getContext(), R.string.livechat_widgets_select_limit_exceed, Toast.LENGTH_SHORT).show();
                                    holder.checkBox.setChecked(false);
                                } else {
                                    holder.checkBox.setChecked(true);
                                    selectedValues.add(value);
                                }
                            } else {
                                holder.checkBox.setChecked(false);
                                selectedValues.remove(value);
                                if (selectedValue != null && selectedValue.getLabel() != null && selectedValue.getLabel().equalsIgnoreCase(finalLabel)) {
                                    selectedValue = null;
                                }
                            }
                        } else {
                            if (!selectedValues.contains(value)) {
                                selectedValues.clear();
                                selectedValues.add(value);
                                holder.checkBox.setChecked(true);
                            } else {
                                selectedValues.clear();
                                holder.checkBox.setChecked(false);
                                if (selectedValue != null && selectedValue.getLabel() != null && selectedValue.getLabel().equalsIgnoreCase(finalLabel)) {
                                    selectedValue = null;
                                }

                            }
                            adapter.notifyDataSetChanged();

                        }
                        listener.onSelectionChanged(outerHolder().selectedValues, listener);
                    }
                });
            }


        }


        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        /**
         * Gives the row listeners the enclosing holder, through which they reach selectedValues.
         */
        final DropdownCardHolder outerHolder() {
            return (DropdownCardHolder.this);
        }

    }

    /**
     * The listener is passed to itself because in a lambda implementation "this" refers to the
     * enclosing instance, so the lambda needs the argument to call itself again.
     */
    interface SelectionListener {
        void onSelectionChanged(ArrayList<Message.RespondedMessage.Value> items, SelectionListener listener);
    }

    /**
     * Keeps options whose label contains the query as a literal, case-insensitive substring.
     * Pattern.quote makes characters such as "." or "(" match themselves, so "(a" matches "Plan
     * (A)". Non-object elements and options without a label member are skipped, and a new array is
     * returned with the input left as it was.
     */
    public JsonArray filterOptions(CharSequence constraint, JsonArray options) {
        JsonArray filteredOptions = new JsonArray();
        for(int i=0; i < options.size(); i++) {

            JsonElement optionElement = options.get(i);
            if(optionElement.isJsonObject()) {
                JsonObject option = optionElement.getAsJsonObject();
                if (option.get("label") != null && option.get("label").getAsString() != null && Pattern.compile(Pattern.quote(constraint.toString()), Pattern.CASE_INSENSITIVE).matcher(option.get("label").getAsString()).find()) {
                    filteredOptions.add(option);

                }
            }
        }

        return filteredOptions;
    }
}
