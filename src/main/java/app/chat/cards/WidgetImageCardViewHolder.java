/*
 * Renders a chat message with a display card: an image or video thumbnail, the message text, a
 * provider strip for video links, the send time and a list of action buttons. The constructor
 * finds and themes each child view once, and bind hides the optional parts before showing only
 * those the message's display card needs. The inner adapter draws the card's actions. URL actions
 * open their link, and client actions go to a registered handler. Client actions are tracked
 * through entries in ActionStore, keyed by message id and matched by client action name, label and
 * name. A countdown timer on a pending entry marks it timed out, while handler callbacks replace
 * it with a final status and refresh the list.
 */
package app.chat.cards;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.ActionEntry;
import com.zoho.livechat.android.CustomActionData;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import listeners.CardActionListener;
import actions.ActionCountDownTimer;
import actions.ActionStore;
import time.TimeUtil;
import app.call.UiUtils;
import images.ImageLoader;

public class WidgetImageCardViewHolder extends BaseCardHolder {

    private final LinearLayout imageContainer;
    private final CardView cardBackground;
    private final ImageView cardImage;
    private final TextView imageCardText;
    private final LinearLayout actionListParent;
    private final RecyclerView actionList;
    private final LinearLayoutManager actionLayoutManager;
    private ActionsAdapter actionsAdapter;
    /**
     * Read by the image click listener when the tap happens, not during bind. It is assigned only
     * when the display card has a type, so a message without one keeps the value left by the
     * previous bind.
     */
    private Message.Type cardType = null;
    /**
     * Link of a video card, set only in the video branch of bind and opened when the thumbnail is
     * tapped.
     */
    private String cardUrl = null;
    private Message.Meta.DisplayCard.LinkInfo linkInfo;
    private final RelativeLayout imageActionParent;
    private final LinearLayout fileProviderParent;
    private final LinearLayout fileProviderTextParent;
    private final TextView fileProviderText;
    private final RelativeLayout fileProviderTitleParent;
    private final TextView fileProviderTitle;
    private final ImageView fileProviderIcon;
    private final CardActionListener actionListener;
    private TextView timeTextView;
    private ConstraintLayout flexLayout;

    public WidgetImageCardViewHolder(View itemView, boolean isRTL, CardActionListener actionListener) {
        super(itemView, isRTL);
        this.actionListener = actionListener;
        imageContainer = itemView.findViewById(R.id.siq_chat_card_type_image);
        // The image column gets the message width from BaseCardHolder and wraps its height. The
        // cast requires the container's parent to be a ConstraintLayout.
        ConstraintLayout.LayoutParams imageContainerLayoutParam = (ConstraintLayout.LayoutParams) imageContainer.getLayoutParams();
        imageContainerLayoutParam.width = getMessageWidth();
        imageContainerLayoutParam.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        imageContainer.setLayoutParams(imageContainerLayoutParam);
        cardBackground = itemView.findViewById(R.id.siq_cardview_background);
        cardBackground.setCardBackgroundColor(ThemeUtils.getAttributeColor(cardBackground.getContext(), R.attr.siq_chat_image_bordercolor_operator));
        cardImage = itemView.findViewById(R.id.siq_chat_card_image);
        imageCardText = itemView.findViewById(R.id.siq_chat_widget_image_card_text);
        imageCardText.setTypeface(UiUtils.getTypeface());
        styleMessageText(imageCardText);
        actionListParent = itemView.findViewById(R.id.siq_chat_card_links_actionlist_parent);
        // SRC_ATOP paints the theme colour only over the drawable's own pixels, so the background
        // keeps its shape and takes the button colour.
        actionListParent.getBackground().setColorFilter(ThemeUtils.getAttributeColor(actionListParent.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        actionList = itemView.findViewById(R.id.siq_chat_card_links_actionlist);
        actionList.getBackground().setColorFilter(ThemeUtils.getAttributeColor(actionList.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        // Created once per holder and reused on every bind, because a layout manager can be
        // attached to only one RecyclerView.
        actionLayoutManager = new LinearLayoutManager(actionList.getContext());
        imageActionParent = itemView.findViewById(R.id.siq_image_action_parent);
        fileProviderParent = itemView.findViewById(R.id.siq_chat_fileprovider_parent);
        fileProviderParent.setBackgroundColor(ThemeUtils.getAttributeColor(fileProviderParent.getContext(), R.attr.siq_backgroundcolor));
        fileProviderTextParent = itemView.findViewById(R.id.siq_chat_fileprovider_text_parent);
        fileProviderText = itemView.findViewById(R.id.siq_chat_fileprovider_text);
        fileProviderText.setTypeface(UiUtils.getTypeface());
        fileProviderText.setTextColor(ThemeUtils.getAttributeColor(fileProviderText.getContext(), R.attr.siq_chat_card_video_fileprovider_textcolor));
        fileProviderTitleParent = itemView.findViewById(R.id.siq_chat_fileprovider_title_parent);
        fileProviderTitle = itemView.findViewById(R.id.siq_chat_fileprovider_title);
        fileProviderTitle.setTypeface(UiUtils.getTypeface(), Typeface.BOLD);
        fileProviderTitle.setTextColor(ThemeUtils.getAttributeColor(fileProviderTitle.getContext(), R.attr.siq_chat_card_video_fileprovider_title_textcolor));
        fileProviderIcon = itemView.findViewById(R.id.siq_chat_fileprovider_icon);
        flexLayout = itemView.findViewById(R.id.siq_widget_image_flex_layout);
        timeTextView = itemView.findViewById(R.id.siq_widget_image_timetextview);
        timeTextView.setTypeface(UiUtils.getTypeface());
    }

    /**
     * Used by the provider-name click handler. The link goes straight to LiveChatUtil.openUrl.
     */
    private static void openLink(String link, View view) {
        LiveChatUtil.openUrl(link);
    }

    @Override
    public void bind(SalesIQChat currentChat, Message message) {
        // Holders are recycled, so the play overlay, title, icon and provider strip are hidden
        // first. Otherwise a previous video card's parts would stay visible on an image card.
        super.bind(currentChat, message);
        imageActionParent.setVisibility(View.GONE);
        fileProviderTitleParent.setVisibility(View.GONE);
        fileProviderIcon.setVisibility(View.GONE);
        fileProviderParent.setVisibility(View.GONE);
        // The minimum width here is the message width minus 4dp, and the maximum set at the end of
        // bind is the full message width. This keeps the flex layout within a 4dp band, e.g. 240px
        // wide gives 240 minus dpToPx(4) up to 240.
        flexLayout.setMinWidth(getMessageWidth() - UiUtils.dpToPx(4.0F));
        MessagesAdapter.setMessageText(imageCardText, message.getMessage(), true);
        if (message.getMeta()!=null && message.getMeta().getDisplayCard()!=null && message.getMeta().getDisplayCard().getType()!=null) {
            cardType = message.getMeta().getDisplayCard().getType();
        }
        // An image on the display card wins over the video branch, so a video card that also
        // carries an image is shown as a plain image.
        if(message.getMeta()!=null && message.getMeta().getDisplayCard()!=null){
            if (message.getMeta().getDisplayCard().getImage() != null) {
                cardImage.setVisibility(View.VISIBLE);
                Message.Meta.DisplayCard.ImagePosition imagePosition=message.getMeta().getDisplayCard().getImagePosition();
                // Fit scales the whole image inside the view, and Fill crops it to cover the view.
                // A null or other position leaves the scale type set by an earlier bind or the
                // layout.
                if(imagePosition!=null ){
                    if(imagePosition==Message.Meta.DisplayCard.ImagePosition.Fit) {
                        cardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    else if(imagePosition==Message.Meta.DisplayCard.ImagePosition.Fill) {
                        cardImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
                ImageLoader.load(cardImage, message.getMeta().getDisplayCard().getImage());
            }
            else if(cardType == Message.Type.Video){
                cardImage.setVisibility(View.VISIBLE);
                imageActionParent.setVisibility(View.VISIBLE);
                Message.Meta.DisplayCard displayCard = message.getMeta().getDisplayCard();
                cardUrl = displayCard.getUrl();
                linkInfo = displayCard.getLinkInfo();
                if (linkInfo != null) {
                    String imageUrl = linkInfo.getThumbnailUrl();
                    if (imageUrl != null && imageUrl.length() > 0) {
                        ImageLoader.load(cardImage, imageUrl);
                    }
                    String providerName = linkInfo.getProviderName();
                    // Fall back to the host of the video link when no provider name is given
                    if (providerName == null || providerName.isEmpty()) {
                        URL url = null;
                        try {
                            // If the card URL cannot be parsed, the exception is swallowed and
                            // providerName stays empty, so the provider strip remains hidden.
                            url = new URL(cardUrl);
                            providerName = url.getHost();
                        } catch (MalformedURLException ignore) {
                        }
                    }
                    final String fileProviderTextLink = linkInfo.getProviderUrl();
                    if (providerName != null && !providerName.isEmpty()) {
                        fileProviderParent.setVisibility(View.VISIBLE);
                        fileProviderText.setText(providerName);
                        // The listener is cleared when there is no provider URL, so a recycled
                        // holder does not keep the previous message's link.
                        if (fileProviderTextLink != null && fileProviderTextLink.length() > 0) {
                            fileProviderTextParent.setOnClickListener(view -> openLink(fileProviderTextLink, view));
                        } else {
                            fileProviderTextParent.setOnClickListener(null);
                        }
                    }
                    String title = linkInfo.getTitle();
                    if (title != null && !title.isEmpty()) {
                        // The title is shown only if it is still non-empty after
                        // LiveChatUtil.getString.
                        title = LiveChatUtil.getString(title);
                        if (title.length() > 0) {
                            fileProviderTitleParent.setVisibility(View.VISIBLE);
                            fileProviderTitle.setText(title);
                        }
                    }
                    String favIconLink = linkInfo.getFavIconLink();
                    // The favicon view is shown only when a non-empty icon link exists, and the
                    // image is loaded into it.
                    if (favIconLink != null && !favIconLink.isEmpty()) {
                        favIconLink = linkInfo.getFavIconLink();
                        if (favIconLink.length() > 0) {
                            fileProviderIcon.setVisibility(View.VISIBLE);
                            ImageLoader.load(fileProviderIcon, favIconLink);
                        }
                    }
                }
            }
        }
        else{
            // With no display card at all, the image area is hidden.
            cardImage.setVisibility(View.GONE);
        }

        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getActions() != null) {
            final List<Message.Meta.DisplayCard.Action> displayCardActions = message.getMeta().getDisplayCard().getActions();
            // Drop client actions that have no registered handler name
            int i = displayCardActions.size() - 1;
            while(i >= 0) {
                Message.Meta.DisplayCard.Action action = displayCardActions.get(i);
                if (action != null && "client_action".equalsIgnoreCase(action.getType())) {
                    if (!ZohoLiveChat.ClientActionRegistry.getActionNames().contains(action.getClientActionName())){
                        displayCardActions.remove(i);
                    }
                }
                i--;
            }
            // If every action was filtered out, the action list is hidden as if the card had none.
            if (displayCardActions.size() > 0) {
                actionListParent.setVisibility(View.VISIBLE);
                actionList.setLayoutManager(actionLayoutManager);
                // A new adapter is built on every bind. The outer actionsAdapter field is also
                // what the adapter's callbacks refresh, so they refresh the adapter this holder
                // built last.
                actionsAdapter = new ActionsAdapter(displayCardActions, message);
                actionList.setAdapter(actionsAdapter);
            } else {
                actionListParent.setVisibility(View.GONE);
            }
        } else {
            actionListParent.setVisibility(View.GONE);
        }
        // With no actionListener, a tap does nothing. A WidgetImage type or any card image goes to
        // onCardClick. Otherwise a Video type opens cardUrl, read when the tap happens.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    if (cardType == Message.Type.WidgetImage || message.getMeta().getDisplayCard().getImage()!= null) {
                        actionListener.onCardClick(message);
                    } else if(cardType == Message.Type.Video) {
                        LiveChatUtil.openUrl(cardUrl);
                    }
                }
            }
        });
        // The time text and maximum width are set on every bind, whichever branch ran above.
        timeTextView.setText(message.getFormattedClientTime());
        flexLayout.setMaxWidth(getMessageWidth());
    }

    /**
     * Drops the current drawable from the card image, leaving it blank until an image is loaded
     * again.
     */
    public void clearImage() {
        cardImage.setImageDrawable(null);
    }

    /**
     * Also listens for countdown timers, so a pending client action that is never answered is
     * marked timed out through onFinish.
     */
    public class ActionsAdapter extends RecyclerView.Adapter<ActionsAdapter.ActionViewHolder> implements LoaderTimerListener{

        private List<Message.Meta.DisplayCard.Action> actions;
        public Message message;
        /**
         * Holds the timer of the last row bound that had a matching entry. It is shared by all
         * rows of this adapter.
         */
        private ActionCountDownTimer timer;

        ActionsAdapter(List<Message.Meta.DisplayCard.Action> actions, Message message) {
            this.actions = actions;
            this.message = message;
        }

        /**
         * Finds the first stored table whose value under oldEntry.id matches the client action
         * name, label and name. It removes that table, appends newEntry at the end and saves the
         * list. If nothing matches, nothing is saved.
         */
        private void replaceEntry(Hashtable newEntry, ActionEntry oldEntry) {
            ArrayList<Hashtable> entries = ActionStore.getEntries();
            if (entries != null) {
                for (int k = 0; k < entries.size(); k++) {
                    Hashtable currentEntry = entries.get(k);
                    if (currentEntry != null) {
                        ActionEntry entry = (ActionEntry) currentEntry.get(oldEntry.id);
                        if (entry != null && entry.clientActionName.equals(oldEntry.clientActionName) && entry.label.equals(oldEntry.label) && entry.name.equals(oldEntry.name)) {
                            entries.remove(k);
                            entries.add(newEntry);
                            ActionStore.save(entries);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Called from the handler callbacks when the action completes. The stored entry for this
         * action is replaced by a finished one that is not loading, has start time 0, has no timer
         * and carries the given status and text. The rows are then redrawn so that the result
         * shows.
         */
        private void updateActionState(Message message, CustomActionData data, String status, String statusText) {
            cancelPendingTimer(message, data);
            ActionEntry entry = new ActionEntry(LiveChatUtil.getString(message.getId()), data.requestId, data.name, data.label, data.clientActionName, false, status, statusText, 0,null);
            Hashtable table = new Hashtable();
            table.put(LiveChatUtil.getString(message.getId()), entry);
            saveEntry(table, message, data.name, data.label, data.clientActionName, false);
            actionsAdapter.notifyDataSetChanged();
        }

        // Stops the countdown kept on the pending entry for this action, if any
        private void cancelPendingTimer(Message message, CustomActionData data) {
            ArrayList<Hashtable> entries = ActionStore.getEntries();
            if (entries != null) {
                // Every matching entry's timer is cancelled, not only the first, so a stale
                // countdown cannot fire onFinish after the result arrives.
                for (Hashtable currentEntry : entries) {
                    ActionEntry old = currentEntry == null ? null : (ActionEntry) currentEntry.get(message.getId());
                    if (old != null && old.timer != null && old.clientActionName.equals(data.clientActionName) && old.label.equals(data.label) && old.name.equals(data.name)) {
                        old.timer.cancel();
                    }
                }
            }
        }

        /**
         * Replaces the first entry stored under the message id whose client action name, label and
         * name match, or only deletes it when didRemove is true. For example, [A, B, C] with B
         * matching becomes [A, C, new]. Without a match the store is left unchanged.
         */
        private void saveEntry(Hashtable uniqueEntry, Message message, String name, String label, String clientActionName, boolean didRemove) {
            ArrayList<Hashtable> entries = ActionStore.getEntries();
            for (int k = 0; k < entries.size(); k++) {
                Hashtable currentEntry = entries.get(k);
                if (currentEntry != null) {
                    ActionEntry entry = (ActionEntry) currentEntry.get(message.getId());
                    if (entry != null && entry.clientActionName.equals(clientActionName) && entry.label.equals(label) && entry.name.equals(name)) {
                        entries.remove(k);
                        if (!didRemove) {
                            entries.add(uniqueEntry);
                        }
                        ActionStore.save(entries);
                        break;
                    }
                }
            }
        }

        // Seconds left of the configured action timeout since the given start time
        public int remainingTimeout(long startTime) {
            // The cast applies to the stored milliseconds before the division. With the default
            // 30000 and a start 12 seconds ago, the result is 30 minus 12, which is 18. A start
            // time of 0 returns 0, and once more time has passed than the timeout the result is
            // negative.
            int totalSeconds = (int) UiUtils.getPreferences().getLong("timeout", 30000L) / 1000;
            int timeoutSeconds = 0;
            if (startTime > 0) {
                timeoutSeconds = totalSeconds - (int) ((TimeUtil.getCurrentTime() - startTime) / 1000);
            }
            return timeoutSeconds;
        }

        @Override
        public int getItemCount() {
            // A null action list shows no rows.
            return actions == null ? 0 : actions.size();
        }

        @Override
        public void onBindViewHolder(ActionViewHolder holder, int position) {
            // Any exception while binding a row is logged, and the row keeps whatever was set
            // before the failure.
            try {
                final Message.Meta.DisplayCard.Action action = actions.get(position);
                final String label = action.getLabel();
                final String name = action.getName();
                final String type = action.getType();
                final String clientActionName = action.getClientActionName();
                // Label, colour and spinner are reset on each bind because rows are recycled and
                // may hold a previous action's state.
                holder.labelView.setText(label);
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setTextColor(ThemeUtils.getAttributeColor(holder.labelView.getContext(), R.attr.colorAccent));
                holder.progressBar.setVisibility(View.GONE);
                // Action types are compared ignoring case. Types other than url and client_action
                // get no click listener here.
                if (type.equalsIgnoreCase("url")) {
                    holder.actionsParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LiveChatUtil.openUrl(action.getLink());
                        }
                    });
                } else if(type.equalsIgnoreCase("client_action")) {
                    // The first stored entry for this message that matches the action's client
                    // action name, label and name decides how the row looks.
                    ArrayList<Hashtable> entries = ActionStore.getEntries();
                    if (entries != null && entries.size() > 0) {
                        for (int i = 0; i < entries.size(); i++) {
                            Hashtable currentEntry = entries.get(i);
                            if (currentEntry != null) {
                                ActionEntry entry = (ActionEntry) currentEntry.get(message.getId());
                                if (entry != null && entry.clientActionName.equals(clientActionName) && entry.label.equals(label) && entry.name.equals(name)) {
                                    boolean didRunTimer = false;
                                    timer = entry.timer;
                                    long startTime = entry.startTime;
                                    // A pending entry's countdown is restarted with the time left,
                                    // e.g. an 18 second timer ticking each second. Any previous
                                    // timer is cancelled first, so two timers cannot both finish
                                    // the same entry.
                                    if (startTime != 0) {
                                        int remainingTimeout = remainingTimeout(startTime);
                                        if (remainingTimeout != 0) {
                                            if (timer != null) {
                                                timer.cancel();
                                            }
                                            timer = new ActionCountDownTimer(remainingTimeout * 1000, 1000L, entry);
                                            // This adapter is set as the listener, so onFinish
                                            // below handles the timeout.
                                            timer.setListener(ActionsAdapter.this);
                                            timer.start();
                                            entry.timer = timer;
                                            didRunTimer = true;
                                        }
                                    }
                                    // An entry with a status shows its result in place of the
                                    // label. An entry without one is still pending, so the label
                                    // is swapped for the spinner.
                                    if (entry.status != null) {
                                        holder.labelView.setVisibility(View.VISIBLE);
                                        if (entry.statusMessage != null) {
                                            // The literal Timeout message is replaced by the
                                            // localized text. Success is drawn green, failure or
                                            // timeout red, and any other status keeps the accent
                                            // colour.
                                            if (entry.statusMessage.equalsIgnoreCase("Timeout")) {
                                                String statusText = holder.labelView.getContext().getResources().getString(R.string.livechat_message_timedout);
                                                holder.labelView.setText(statusText);
                                            } else {
                                                holder.labelView.setText(entry.statusMessage);
                                            }
                                            if (entry.status.equalsIgnoreCase("success")) {
                                                int color = Color.GREEN;
                                                holder.labelView.setTextColor(color);
                                            } else if (entry.status.equalsIgnoreCase("failure") || entry.status.equalsIgnoreCase("timeout")) {
                                                int color = Color.RED;
                                                holder.labelView.setTextColor(color);
                                            }
                                        }
                                        // The matching stored entry is replaced (didRemove is
                                        // false) with one that keeps its status and message, so
                                        // later binds show the result again and the click handler
                                        // does not run the action again.
                                        Hashtable uniqueEntry = new Hashtable();
                                        // The start time is 0, so later binds no longer restart a
                                        // countdown. The timer is carried over only if this bind
                                        // started one.
                                        ActionEntry unique = new ActionEntry(message.getId(), message.getId(), name, label, clientActionName, false, entry.status, entry.statusMessage, 0, didRunTimer ? timer : null);
                                        uniqueEntry.put(message.getId(), unique);
                                        saveEntry(uniqueEntry, message, name, label, clientActionName, false);
                                    } else {
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.labelView.setVisibility(View.GONE);
                                    }
                                    // Only the first matching entry is used.
                                    break;
                                } else {
                                    // A stored entry for another action hides the spinner but
                                    // leaves this row's label as it was set above.
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    holder.actionsParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A stored entry with the same message id, client action name, label
                            // and name blocks the action. This holds whether the action is pending
                            // or has its result stored. Without this check, repeated
                            // taps would start the handler more than once.
                            ArrayList<Hashtable> entries = ActionStore.getEntries();
                            boolean canPerform = true;
                            if (entries != null && entries.size() > 0) {
                                for (int k = 0; k < entries.size(); k++) {
                                    Hashtable currentEntry = entries.get(k);
                                    if (currentEntry != null) {
                                        ActionEntry entry = (ActionEntry) currentEntry.get(message.getId());
                                        if (entry != null && entry.clientActionName.equals(clientActionName) && entry.label.equals(label) && entry.name.equals(name)) {
                                            canPerform = false;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Nothing happens unless a handler is registered and it lists this
                            // client action name.
                            if (canPerform && ZohoLiveChat.ClientActionRegistry.getActionHandler() != null) {
                                if (ZohoLiveChat.ClientActionRegistry.getActionNames().contains(clientActionName)) {
                                    // The pending entry is saved with the current time before the
                                    // handler is called, so taps during the call are blocked. No
                                    // timer starts here. The refresh below rebinds the row, sees
                                    // the non-zero start time and starts the countdown there.
                                    ActionEntry entry = new ActionEntry(message.getId(), message.getId(), name, label, clientActionName, true, null, null, TimeUtil.getCurrentTime(), null);
                                    if (entries == null) {
                                        entries = new ArrayList<>();
                                    }
                                    Hashtable uniqueEntry = new Hashtable();
                                    uniqueEntry.put(message.getId(), entry);
                                    entries.add(uniqueEntry);
                                    ActionStore.save(entries);
                                    // The callbacks below capture this message and data, so a
                                    // result arriving later updates the matching stored entry even
                                    // if the holder now shows another message.
                                    CustomActionData data = new CustomActionData(null, name, label, clientActionName);
                                    SalesIQCustomActionListener listener = new SalesIQCustomActionListener() {
                                        @Override
                                        public void onFailure() {
                                            updateActionState(message, data, "failure", null);
                                        }

                                        @Override
                                        public void onSuccess() {
                                            updateActionState(message, data, "success", null);
                                        }

                                        @Override
                                        public void onFailure(String statusText) {
                                            updateActionState(message, data, "failure", statusText);
                                        }

                                        @Override
                                        public void onSuccess(String statusText) {
                                            updateActionState(message, data, "success", statusText);
                                        }
                                    };
                                    try {
                                        ZohoLiveChat.ClientActionRegistry.getActionHandler().handleCustomAction(data, listener);
                                        if (actionsAdapter != null) {
                                            // Redraws the rows so that the new pending entry shows
                                            // its spinner and starts its timer.
                                            actionsAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        LiveChatUtil.log(e);
                                    }
                                }
                            }
                        }
                    });
                }
                // The divider is hidden under the last row only, e.g. with three actions rows 0
                // and 1 show it.
                if (position == getItemCount() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LiveChatUtil.log(e);
            }
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching, because the RecyclerView adds the row view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_widget_actions_item, parent, false);
            return new ActionViewHolder(v);
        }

        // Marks the pending client action as timed out once its timer runs out
        @Override
        public void onFinish(ActionEntry entry) {
            entry.isLoading = false;
            entry.status = "timeout";
            entry.statusMessage = "Timeout";
            // With start time 0, later binds do not restart the timer. The timeout status makes
            // the row show the localized text in red.
            entry.startTime = 0;
            Hashtable uniqueEntry = new Hashtable();
            uniqueEntry.put(entry.id, entry);
            // Matching uses entry.id, which holds the message id the entry was stored under.
            replaceEntry(uniqueEntry, entry);
            if(actionsAdapter != null) {
                actionsAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Per-second ticks leave the rows unchanged; only onFinish alters state.
         */
        @Override
        public void onTick(int remainingSeconds) {

        }

        /**
         * Holds the clickable row, its label, the divider below it and the spinner shown while a
         * client action is pending.
         */
        class ActionViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout actionsParent;
            private TextView labelView;
            private View divider;
            private ProgressBar progressBar;

            ActionViewHolder(View itemView) {
                super(itemView);
                actionsParent = itemView.findViewById(R.id.siq_chat_card_actions_parent);
                labelView = itemView.findViewById(R.id.siq_chat_card_action_label);
                labelView.setTypeface(UiUtils.getBoldTypeface());
                divider = itemView.findViewById(R.id.siq_chat_card_actions_divider);
                progressBar = itemView.findViewById(R.id.siq_chat_card_action_progressbar);
            }
        }
    }
}
