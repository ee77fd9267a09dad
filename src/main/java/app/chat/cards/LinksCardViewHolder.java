/*
 * Renders a chat card message made of text, an optional image, a list of links and a list of
 * action buttons, together with its time. bind first hides the link and action sections, then
 * shows each one only when the message's display card carries data for it, and makes the card
 * narrower when an image is present. Link rows open their URL on tap, and action rows either open
 * a link or run a registered client action. The progress of a client action is kept in ActionStore
 * as a list of tables keyed by message id. bind, the tap handler, the handler callbacks and the
 * timeout timer all read and rewrite that list, so an action's result is shown again after the row
 * is rebound.
 */
package app.chat.cards;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ActionEntry;
import com.zoho.livechat.android.CustomActionData;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import actions.ActionCountDownTimer;
import actions.ActionStore;
import listeners.CardActionListener;
import time.TimeUtil;
import app.call.UiUtils;
import images.ImageLoader;

/**
 * Each section's views are looked up and tinted once in the constructor, and bind then fills them
 * for whichever message the recycled row is showing.
 */
public class LinksCardViewHolder extends BaseCardHolder {
    private CardActionListener listener;
    private ConstraintLayout linksContainer;
    private ImageView cardImage;
    private TextView cardText;
    private RecyclerView linksList;
    /**
     * Created once per holder and attached again on every bind that shows links, so binding does
     * not build a new manager for each message.
     */
    private LinearLayoutManager linksLayoutManager;
    private LinearLayout actionsParent;
    private LinearLayout actionsLayout;
    private RecyclerView actionsList;
    private LinearLayoutManager actionsLayoutManager;
    private ConstraintLayout linksHolder;
    private TextView timeText;

    public LinksCardViewHolder(View itemView, boolean isSender, CardActionListener listener) {
        super(itemView, isSender);
        this.listener = listener;
        linksContainer = itemView.findViewById(R.id.siq_chat_card_type_links);
        // The card drawable is tinted with the theme's operator message color; SRC_ATOP keeps the
        // drawable's shape and transparency and replaces only its color.
        linksContainer.setBackground(linksContainer.getContext().getResources().getDrawable(R.drawable.salesiq_actions_card_bg));
        linksContainer.getBackground().setColorFilter(ThemeUtils.getAttributeColor(linksContainer.getContext(),R.attr.siq_chat_message_backgroundcolor_operator), PorterDuff.Mode.SRC_ATOP);
        cardImage = itemView.findViewById(R.id.siq_chat_card_image);
        cardText = itemView.findViewById(R.id.siq_chat_card_text);
        cardText.setTypeface(UiUtils.getRegularTypeface());
        styleMessageText(cardText);

        linksList = itemView.findViewById(R.id.siq_chat_card_links_list);
        // Link and action rows sit on the theme's card button color, while the surrounding layouts
        // use the operator message color.
        linksList.getBackground().setColorFilter(ThemeUtils.getAttributeColor(linksList.getContext(),R.attr.siq_chat_card_button_backgroundcolor),PorterDuff.Mode.SRC_ATOP);
        linksLayoutManager = new LinearLayoutManager(linksList.getContext());

        actionsParent = itemView.findViewById(R.id.siq_chat_card_links_actionlist_parent);
        actionsParent.setBackground(actionsParent.getContext().getResources().getDrawable(R.drawable.salesiq_actions_card_bg));
        actionsParent.getBackground().setColorFilter(ThemeUtils.getAttributeColor(actionsParent.getContext(),R.attr.siq_chat_message_backgroundcolor_operator), PorterDuff.Mode.SRC_ATOP);
        actionsLayout = itemView.findViewById(R.id.siq_chat_card_links_actionlist_layout);
        actionsLayout.getBackground().setColorFilter(ThemeUtils.getAttributeColor(actionsLayout.getContext(),R.attr.siq_chat_message_backgroundcolor_operator), PorterDuff.Mode.SRC_ATOP);
        actionsList = itemView.findViewById(R.id.siq_chat_card_links_actionlist);
        actionsList.getBackground().setColorFilter(ThemeUtils.getAttributeColor(actionsList.getContext(),R.attr.siq_chat_card_button_backgroundcolor),PorterDuff.Mode.SRC_ATOP);
        actionsLayoutManager = new LinearLayoutManager(actionsList.getContext());

        linksHolder = itemView.findViewById(R.id.siq_links_holder);
        linksHolder.setBackground(linksHolder.getContext().getResources().getDrawable(R.drawable.salesiq_actions_card_bg));
        linksHolder.getBackground().setColorFilter(ThemeUtils.getAttributeColor(linksHolder.getContext(), R.attr.siq_chat_message_backgroundcolor_operator), PorterDuff.Mode.SRC_ATOP);

        timeText = itemView.findViewById(R.id.siq_chat_card_links_timetextview);
        timeText.setTypeface(UiUtils.getRegularTypeface());
    }

    @Override
    public void bind(SalesIQChat chat, Message message){
        super.bind(chat, message);
        applyBackgroundColor(linksContainer, R.attr.siq_chat_message_backgroundcolor_operator);
        MessagesAdapter.setMessageText(cardText, message.getMessage(), isOperator);
        // Both lists start hidden because the holder is recycled, and they are shown again below
        // only when this message has links or actions left to show.
        linksList.setVisibility(View.GONE);
        actionsParent.setVisibility(View.GONE);
        boolean fullwidthcard = true;

        if(message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
            List<Message.Meta.DisplayCard.Link> links = message.getMeta().getDisplayCard().getLinks();
            // An empty or null links list leaves the section hidden. Otherwise a new adapter
            // wrapping the message's list is made on each bind.
            if (links != null && links.size() > 0) {
                linksList.setVisibility(View.VISIBLE);
                linksList.setLayoutManager(linksLayoutManager);
                LinksAdapter adapter = new LinksAdapter(links);
                linksList.setAdapter(adapter);
            }

            if (message.getMeta().getDisplayCard().getActions() != null) {
                // The loop below walks from the end so that remove(i) does not shift the indices
                // it has still to visit. Null entries are kept, and actions of any type other than
                // client_action pass through unchanged.
                List<Message.Meta.DisplayCard.Action> actions = message.getMeta().getDisplayCard().getActions();
                // Drop client actions whose names are not registered with the chat
                for (int i = actions.size() - 1; i >= 0; i--) {
                    Message.Meta.DisplayCard.Action action = actions.get(i);
                    if (action != null) {
                        if ("client_action".equalsIgnoreCase(action.getType()) && !ZohoLiveChat.ClientActionRegistry.getActionNames().contains(action.getClientActionName())) {
                            actions.remove(i);
                        }
                    }
                }
                // If every action was a client action with an unregistered name, the list is now
                // empty and the section stays hidden.
                if (actions.size() > 0) {
                    actionsParent.setVisibility(View.VISIBLE);
                    actionsList.setLayoutManager(actionsLayoutManager);
                    // The adapter is stored in the outer field so that handler callbacks and
                    // timers can refresh whichever list is currently shown.
                    actionsAdapter = new ActionsAdapter(actions, message);
                    actionsList.setAdapter(actionsAdapter);
                } else {
                    actionsParent.setVisibility(View.GONE);
                }
            }
        }

        // A card image makes the card narrower: fullwidthcard becomes false, and the container,
        // the links holder and the text are capped at the card width instead of the message width.
        if(message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null){
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRounded(cardImage, message.getMeta().getDisplayCard().getImage(), 12f);
            fullwidthcard = false;
        }else{
            cardImage.setVisibility(View.GONE);
            fullwidthcard = true;
        }

        timeText.setText(message.getFormattedClientTime());

        // The listener is set even when the image is hidden; a view set to GONE receives no taps.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onImageClick(message);
            }
        });

        if(fullwidthcard){
            linksContainer.setMaxWidth(getMessageWidth());
            linksHolder.setMaxWidth(getMessageWidth());
            // The text is capped 28dp below its container. For example, with a 600px message width
            // and 2 px per dp, 56px is subtracted and the text is capped at 544px.
            cardText.setMaxWidth(getMessageWidth() - UiUtils.dpToPx(28f));
        }else {
            linksContainer.setMaxWidth(getCardWidth());
            linksHolder.setMaxWidth(getCardWidth());
            cardText.setMaxWidth(getCardWidth() - UiUtils.dpToPx(28f));
        }

        bindTimeLayout(message, fullwidthcard, linksContainer, timeText, null, false);
    }

    /**
     * The adapter last attached to actionsList. ActionsAdapter refreshes through this field rather
     * than through itself, so a late callback from an earlier adapter refreshes the list that is
     * on screen now.
     */
    private ActionsAdapter actionsAdapter;
    public class ActionsAdapter extends RecyclerView.Adapter<ActionsAdapter.ActionViewHolder> implements LoaderTimerListener {
        /**
         * Shared by all rows of one adapter. Every row that matches a stored entry overwrites it,
         * so it holds the timer that was read or started last.
         */
        private ActionCountDownTimer countDownTimer;
        private final List<Message.Meta.DisplayCard.Action> actions;
        private Message message;

        ActionsAdapter(List<Message.Meta.DisplayCard.Action> actions, Message message){
            this.actions = actions;
            this.message = message;
        }

        /**
         * Finds the first stored table whose entry for entry.messageId has the same client action
         * name, label and name. It removes that table, appends the new one at the end and saves
         * the list. When the store is empty or has no match, nothing is saved.
         */
        private void replaceEntry(Hashtable actionEntryHashtable, ActionEntry entry) {
            ArrayList<Hashtable> actionEntries = ActionStore.getEntries();
            if (actionEntries == null) {
                return;
            }
            for (int i = 0; i < actionEntries.size(); i++) {
                Hashtable table = actionEntries.get(i);
                if(table != null) {
                    ActionEntry storedEntry = (ActionEntry) table.get(entry.messageId);
                    if (storedEntry != null) {
                        if (storedEntry.clientActionName.equals(entry.clientActionName) && storedEntry.label.equals(entry.label) && storedEntry.name.equals(entry.name)) {
                            actionEntries.remove(i);
                            actionEntries.add(actionEntryHashtable);
                            ActionStore.saveEntries(actionEntries);
                            return;
                        }
                    }
                }
            }
        }
        /**
         * Records the handler's outcome for one action. The entry is keyed by the message id as a
         * string, with a start time of 0 and no timer, so the countdown is not resumed. The
         * loading entry is then replaced and the shown list is refreshed.
         */
        private void saveEntry(Message message, CustomActionData actionData, String status, String statusMsg) {
            ActionEntry entry = new ActionEntry(LiveChatUtil.getString(message.getId()), actionData.requestId, actionData.name, actionData.label, actionData.clientActionName, false, status, statusMsg, 0, null);
            Hashtable<String, ActionEntry> table = new Hashtable<>();
            table.put(LiveChatUtil.getString(message.getId()), entry);
            upsertEntry(table, message, actionData.name, actionData.label, actionData.clientActionName, false);
            if (actionsAdapter != null) {
                actionsAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Removes the first table whose entry for this message has the same client action name,
         * label and name. Unless remove is true, it appends the given table in its place at the
         * end of the list, then saves. When nothing matches, the store is left as it was.
         */
        private void upsertEntry(Hashtable<String, ActionEntry> actionEntryHashtable, Message message, String name, String label, String clientaction, boolean remove) {
            ArrayList<Hashtable> actionEntries = ActionStore.getEntries();
            for (int i = 0; i < actionEntries.size(); i++) {
                Hashtable table = actionEntries.get(i);
                if (table != null) {
                    ActionEntry entry = (ActionEntry) table.get(message.getId());
                    if (entry != null) {
                        if (entry.clientActionName.equals(clientaction) && entry.label.equals(label) && entry.name.equals(name)) {
                            actionEntries.remove(i);
                            if (!remove) {
                                actionEntries.add(actionEntryHashtable);
                            }
                            ActionStore.saveEntries(actionEntries);
                            return;
                        }
                    }
                }
            }
        }

        /**
         * The timeout comes from the "timeout" preference in milliseconds and is converted to
         * whole seconds, with a default of 30000 ms, that is 30 s. For example, a start 12 s ago
         * gives 30 - 12 = 18. A start of 0 or less returns 0, which callers take to mean no
         * running countdown.
         */
        public int getRemainingSeconds(long start) {
            int duration = (int) UiUtils.getPreferences().getLong("timeout", 30 * 1000) / 1000;
            return start > 0 ? duration - (int) ((TimeUtil.getCurrentTime() - start) / 1000) : 0;
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows instead of throwing.
            if (actions == null) {
                return 0;
            }
            return actions.size();
        }

        @Override
        public void onBindViewHolder(final ActionViewHolder holder, int position) {
            // Any exception while binding a row is logged, and the row keeps whatever was set
            // before the failure.
            try {
                Message.Meta.DisplayCard.Action action = actions.get(position);
                final String label = action.getLabel();
                final String name = action.getName();
                final String type = action.getType();
                holder.label.setText(label);
                // The label and spinner are reset on every bind because rows are recycled. The
                // client action branch below may hide the label again or recolor it.
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setTextColor(ThemeUtils.getAttributeColor(holder.label.getContext(),R.attr.colorAccent));
                holder.progressBar.setVisibility(View.GONE);
                // Url actions open their link on tap and never read or write the action store.
                if ("url".equalsIgnoreCase(type)) {
                    holder.parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LiveChatUtil.openUrl(action.getLink());
                        }
                    });
                } else if (type.equalsIgnoreCase("client_action")) {
                    final String clientactionName = action.getClientActionName();
                    // Looks for a stored entry for this message with the same client action name,
                    // label and name. The first match decides how the row looks, and the loop then
                    // stops.
                    ArrayList<Hashtable> actionEntries = ActionStore.getEntries();
                    if (actionEntries != null && actionEntries.size() > 0) {
                        for (int i = 0; i < actionEntries.size(); i++) {
                            Hashtable table = actionEntries.get(i);
                            if (table != null) {
                                ActionEntry entry = (ActionEntry) table.get(message.getId());
                                if (entry != null) {
                                    if (entry.clientActionName.equals(clientactionName) && entry.label.equals(label) && entry.name.equals(name)) {
                                        // The timer kept in the stored entry, if any, becomes the
                                        // current one. It is cancelled below only when a new
                                        // countdown replaces it.
                                        countDownTimer = entry.timer;
                                        boolean startTimer = true;
                                        // Resume the timeout countdown of an action that is still running
                                        if (entry.startTime != 0) {
                                            // For example, an entry started 12 s ago with the 30 s
                                            // default resumes with 18 s left. A remaining time of
                                            // 0 means nothing is restarted.
                                            int seconds = getRemainingSeconds(entry.startTime);
                                            if (seconds != 0) {
                                                if (countDownTimer != null) {
                                                    countDownTimer.cancel();
                                                }
                                                // Counts the remaining time down in one-second
                                                // steps, so 18 s gives 18000 ms. When it ends,
                                                // onFinish marks this entry as timed out.
                                                countDownTimer = new ActionCountDownTimer(seconds * 1000, 1 * 1000, entry);
                                                countDownTimer.setListener(this);
                                                countDownTimer.start();
                                            } else {
                                                startTimer = false;
                                            }
                                        } else {
                                            startTimer = false;
                                        }
                                        // A status is set only after the handler has answered or
                                        // the timer has run out. Without one, the action is still
                                        // loading.
                                        if (entry.status != null) {
                                            holder.label.setVisibility(View.VISIBLE);
                                            if (entry.statusMessage != null) {
                                                // A stored message of "Timeout" is shown as the
                                                // localized timed-out text, and any other message is
                                                // shown as stored. Success turns the label green,
                                                // and failure or timeout turns it red. Without a
                                                // status message, the label keeps the action's own
                                                // text and accent color.
                                                if (entry.statusMessage.equalsIgnoreCase("Timeout")) {
                                                    holder.label.setText(holder.label.getContext().getResources().getString(R.string.livechat_message_timedout));
                                                } else {
                                                    holder.label.setText(entry.statusMessage);
                                                }
                                                if (entry.status.equalsIgnoreCase("success")) {
                                                    holder.label.setTextColor(Color.GREEN);
                                                } else if (entry.status.equalsIgnoreCase("failure") || entry.status.equalsIgnoreCase("timeout")) {
                                                    holder.label.setTextColor(Color.RED);
                                                }
                                            }
                                            // The entry is rewritten with a start time of 0, so
                                            // the next bind does not resume a countdown. The timer
                                            // is kept only when one was just started.
                                            ActionEntry actionEntry = new ActionEntry(message.getId(), message.getId(), name, label, clientactionName, false, entry.status, entry.statusMessage, 0, startTimer ? countDownTimer : null);
                                            Hashtable<String, ActionEntry> actionEntryHashtable = new Hashtable<>();
                                            actionEntryHashtable.put(String.valueOf(message.getId()), actionEntry);
                                            // The finished entry is replaced with one that keeps
                                            // its status and message (remove is false), so later
                                            // binds show the result again and a click does not
                                            // trigger the action again.
                                            upsertEntry(actionEntryHashtable, message, name, label, clientactionName, false);
                                            break;
                                        } else {
                                            // The handler has not answered yet, so a spinner is
                                            // shown in place of the label.
                                            holder.progressBar.setVisibility(View.VISIBLE);
                                            holder.label.setVisibility(View.GONE);
                                            break;
                                        }
                                    } else {
                                        // Entries for the same message but another action leave
                                        // this row's label alone.
                                        holder.progressBar.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                    // On each tap the store is read again rather than using the result of the
                    // bind-time scan, so a tap made after another row or callback changed the
                    // store still sees that change.
                    holder.parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ArrayList<Hashtable> actionEntries = ActionStore.getEntries();
                            // A stored entry for this action means it was already triggered
                            boolean canRun = true;
                            if (actionEntries != null && actionEntries.size() > 0) {
                                for (int i = 0; i < actionEntries.size(); i++) {
                                    Hashtable table = actionEntries.get(i);
                                    if (table != null) {
                                        ActionEntry entry = (ActionEntry) table.get(message.getId());
                                        if (entry != null) {
                                            if (entry.clientActionName.equals(clientactionName) && entry.label.equals(label) && entry.name.equals(name)) {
                                                canRun = false;
                                            }
                                        }
                                    }
                                }
                            }
                            // The action runs only when no entry exists for it yet, a handler is
                            // registered and its name is registered. In every other case the tap
                            // does nothing.
                            if (canRun && ZohoLiveChat.ClientActionRegistry.getActionHandler() != null && ZohoLiveChat.ClientActionRegistry.getActionNames().contains(clientactionName)) {
                                // The entry is saved as loading, with the current time as its
                                // start, before the handler is called. A second tap is therefore
                                // refused, and a rebind shows the spinner and resumes the
                                // countdown.
                                ActionEntry actionEntry = new ActionEntry(message.getId(), message.getId(), name, label, clientactionName, true, null, null, TimeUtil.getCurrentTime(), null);
                                if (actionEntries == null) {
                                    actionEntries = new ArrayList<Hashtable>();
                                }
                                Hashtable actionEntryHashtable = new Hashtable<>();
                                actionEntryHashtable.put(message.getId(), actionEntry);
                                actionEntries.add(actionEntryHashtable);
                                ActionStore.saveEntries(actionEntries);
                                // The request id is null here, so the entries that saveEntry later
                                // builds from this data carry a null request id.
                                CustomActionData data = new CustomActionData(null, name, label, clientactionName);
                                try {
                                    // Each of the four callbacks stores its outcome under this
                                    // message and action through saveEntry, replacing the loading
                                    // entry. A status message is kept when one is given.
                                    ZohoLiveChat.ClientActionRegistry.getActionHandler().handleCustomAction(data, new SalesIQCustomActionListener() {
                                        @Override
                                        public void onFailure() {
                                            saveEntry(message, data, "failure", null);
                                        }

                                        @Override
                                        public void onSuccess() {
                                            saveEntry(message, data, "success", null);
                                        }

                                        @Override
                                        public void onFailure(String statusMessage) {
                                            saveEntry(message, data, "failure", statusMessage);
                                        }

                                        @Override
                                        public void onSuccess(String statusMessage) {
                                            saveEntry(message, data, "success", statusMessage);
                                        }
                                    });
                                    // Refreshes straight away so the tapped row switches to the
                                    // spinner.
                                    if (actionsAdapter != null) {
                                        actionsAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    // An exception from the handler is only logged; the loading
                                    // entry already saved stays in the store.
                                    LiveChatUtil.log(e);
                                }
                            }
                        }
                    });
                }
                // The last row has no divider below it.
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
            return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_widget_actions_item, parent, false));
        }

        @Override
        public void onTick(int remainingSeconds) {

        }

        @Override
        public void onFinish(ActionEntry entry) {
            // Called when a resumed countdown runs out. The entry is marked as a timeout with the
            // "Timeout" message, which binding shows as the localized text, and its start time is
            // set to 0 so the countdown is not resumed again.
            entry.isLoading = false;
            entry.status = "timeout";
            entry.statusMessage = "Timeout";
            entry.startTime = 0;

            Hashtable actionEntryHashtable = new Hashtable<>();
            actionEntryHashtable.put(entry.messageId, entry);

            // The matching stored entry is replaced and the shown list is refreshed so that the
            // row turns red.
            replaceEntry(actionEntryHashtable, entry);
            if (actionsAdapter != null) {
                actionsAdapter.notifyDataSetChanged();
            }
        }

        class ActionViewHolder extends RecyclerView.ViewHolder{
            private LinearLayout parent;
            private TextView label;
            private View divider;
            private ProgressBar progressBar;
            ActionViewHolder(View itemView){
                super(itemView);
                parent = itemView.findViewById(R.id.siq_chat_card_actions_parent);
                label = itemView.findViewById(R.id.siq_chat_card_action_label);
                label.setTypeface(UiUtils.getMediumTypeface());
                divider = itemView.findViewById(R.id.siq_chat_card_actions_divider);
                progressBar = itemView.findViewById(R.id.siq_chat_card_action_progressbar);
            }
        }
    }

    public class LinksAdapter extends RecyclerView.Adapter<LinksAdapter.LinkViewHolder>{
        private final List<Message.Meta.DisplayCard.Link> links;
        LinksAdapter(List<Message.Meta.DisplayCard.Link> links){
            this.links = links;
        }

        private static void handleLinkClick(LinkViewHolder holder, String url, View view) {
            // Hands the URL to LiveChatUtil.handleUri together with the row's context.
            LiveChatUtil.handleUri(holder.itemView.getContext(), url);
        }

        @Override
        public void onBindViewHolder(LinkViewHolder holder, int position) {
            Message.Meta.DisplayCard.Link link = links.get(position);
            String text = link.getText();
            String url = link.getUrl();
            String icon = link.getIcon();
            // A null, empty or blank link text falls back to showing the URL itself.
            if(text != null && text.trim().length() > 0){
                holder.text.setText(text);
            }else{
                holder.text.setText(url);
            }

            // Without an icon URL, the default link icon is shown, tinted with the theme's link
            // icon color.
            if(icon != null){
                ImageLoader.load(holder.icon, icon);
            }else{
                holder.icon.setImageDrawable(holder.icon.getContext().getResources().getDrawable(R.drawable.salesiq_linkicon_default));
                holder.icon.setColorFilter(ThemeUtils.getAttributeColor(holder.icon.getContext(), R.attr.siq_chat_card_links_iconcolor));
            }

            // A link without a URL gets no click listener on this bind.
            if(url != null) {
                holder.parent.setOnClickListener(view -> handleLinkClick(holder, url, view));
            }

            // The divider is hidden on the last link row and shown on every other row.
            if(position == getItemCount() - 1){
                holder.divider.setVisibility(View.GONE);
            }else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public LinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LinkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_widget_links_item, parent, false));
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            if(links == null){
                return 0;
            }
            return links.size();
        }

        class LinkViewHolder extends RecyclerView.ViewHolder{
            private LinearLayout parent;
            private ImageView icon;
            private TextView text;
            private View divider;
            LinkViewHolder(View itemView){
                super(itemView);
                parent = itemView.findViewById(R.id.siq_chat_card_link_parent);
                icon = itemView.findViewById(R.id.siq_chat_card_link_image);
                text = itemView.findViewById(R.id.siq_chat_card_link_text);
                text.setTypeface(UiUtils.getMediumTypeface());
                divider = itemView.findViewById(R.id.siq_chat_card_link_divider);
            }
        }
    }
}
