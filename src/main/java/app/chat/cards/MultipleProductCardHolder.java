/*
 * Shows one chat message as a sideways-scrolling row of product cards, each with an image, a
 * title, a subtitle and a vertical list of action buttons. bind fills the title and time, finds
 * the largest number of displayable actions on any card, and installs an ElementsAdapter. For each
 * card, that adapter drops unregistered client actions and builds an ActionsAdapter, which adds
 * blank leading rows so every card has the same number of rows. Client-action state lives in
 * ActionStore, where this code puts each entry in its own one-entry Hashtable keyed by message id.
 * A click stores a pending entry and calls the registered handler; the handler's callbacks, or a
 * countdown that ends first, replace that entry with a result that later binds show.
 */
package app.chat.cards;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import android.text.method.LinkMovementMethod;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import listeners.CardActionListener;
import actions.ActionCountDownTimer;
import actions.ActionStore;
import images.ImageLoader;
import time.TimeUtil;
import app.call.UiUtils;

/**
 * One holder per message view. maxActionCount and the two adapter fields are shared by every inner
 * adapter it creates, so each bind replaces them for all cards at once.
 */
public class MultipleProductCardHolder extends BaseCardHolder
{
    /**
     * Receives taps on a card image, with the message and the card's position at tap time.
     */
    private CardActionListener listener;
    private LinearLayout productLayout, productParent;
    private TextView titleView, timeView;
    private RecyclerView imagesList;
    private LinearLayoutManager imagesLayoutManager;
    private LinearLayoutManager actionsLayoutManager;
    private ConstraintLayout flexParent;
    /**
     * Largest number of displayable actions on any single element of the bound message. Each
     * ActionsAdapter uses it as its row count and to work out its padding. For example, elements
     * showing 1, 3 and 2 actions give 3.
     */
    private int maxActionCount = 0;

    /**
     * Points to the ActionsAdapter created most recently in ElementsAdapter.onBindViewHolder,
     * which is the adapter of whichever card was bound last. The client-action callbacks refresh
     * this one.
     */
    private ActionsAdapter actionsAdapter;
    /**
     * Rebuilt on every bind that has elements. Timer expiry and action callbacks call
     * notifyDataSetChanged on it, which rebinds every card and so recreates every action adapter.
     */
    private ElementsAdapter elementsAdapter;

    public MultipleProductCardHolder(View view, boolean isOperator, CardActionListener listener)
    {
        super(view, isOperator);
        this.listener = listener;
        productParent = view.findViewById(R.id.siq_chat_card_type_multiple_product_parent);
        // The background uses the operator message color attribute whatever isOperator is, so the
        // card looks the same on both sides of the chat.
        productParent.setBackground(ThemeUtils.createRoundedBackground(0, ThemeUtils.getAttributeColor(productParent.getContext(), R.attr.siq_chat_message_backgroundcolor_operator), UiUtils.dpToPx(12), 0, 0));

        productLayout = view.findViewById(R.id.siq_chat_card_type_multiple_product_layout);
        productLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = view.findViewById(R.id.siq_widget_multipleProduct_card_text);
        titleView.setTypeface(UiUtils.getBodyTypeface());
        styleMessageText(titleView);
        imagesList = view.findViewById(R.id.siq_chat_card_images_list);
        // Horizontal, non-reversed layout, so elements sit side by side and scroll sideways.
        imagesLayoutManager = new LinearLayoutManager(imagesList.getContext(), LinearLayoutManager.HORIZONTAL, false);
        imagesList.setLayoutManager(imagesLayoutManager);

        // The cast requires productParent to sit inside a ConstraintLayout; any other parent
        // throws ClassCastException here.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) productParent.getLayoutParams();
        // Ties the outer width to getCardWidth(), the same width each inner card gets in
        // ElementViewHolder, plus 20dp.
        layoutParams.width = getCardWidth()+ UiUtils.dpToPx(20);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        productParent.setLayoutParams(layoutParams);

        flexParent = view.findViewById(R.id.siq_widget_multipleProduct_flex_parent);
        flexParent.setBackground(ThemeUtils.createRoundedBackground(0, ThemeUtils.getAttributeColor(flexParent.getContext(), R.attr.siq_chat_message_backgroundcolor_operator), UiUtils.dpToPx(12), 0, 0));
        timeView = view.findViewById(R.id.siq_widget_multipleProduct_timetextview);
        timeView.setTypeface(UiUtils.getBodyTypeface());
    }

    @Override
    public void bind(SalesIQChat chat, Message message)
    {
        Message.Meta.DisplayCard displayCardMeta;

        // The base bind runs first, and this method then overwrites the message-specific views.
        super.bind(chat, message);

        // Always sets the message text, whether or not a display card follows.
        MessagesAdapter.setMessageText(titleView, message.getMessage(), isOperator);

        // If meta or its display card is missing, imagesList keeps the visibility and adapter it
        // had from the previous bind of this recycled holder.
        if(message.getMeta() != null && message.getMeta().getDisplayCard() != null)
        {
            displayCardMeta = message.getMeta().getDisplayCard();

            List<Message.Meta.DisplayCard.Element> elements = displayCardMeta.getElements();
            if(elements != null && elements.size() > 0)
            {
                // Non-client actions always count. A client action counts only when its name is in
                // ZohoLiveChat.ClientActionRegistry.getActionNames(). This is the same rule ElementsAdapter uses to remove
                // actions, so each trimmed list is never longer than maxActionCount.
                maxActionCount = 0;
                for(int i = 0; i < elements.size(); i++)
                {
                    // The cast requires getActions() to return an ArrayList; any other List type
                    // throws ClassCastException.
                    ArrayList<Message.Meta.DisplayCard.Action> actions = (ArrayList<Message.Meta.DisplayCard.Action>) elements.get(i).getActions();
                    if(actions != null)
                    {
                        int filteredActionCount = 0;
                        for(int j = 0; j < actions.size(); j++)
                        {
                            Message.Meta.DisplayCard.Action action = actions.get(j);
                            // Example: actions of types url, a registered client action and an
                            // unregistered client action count as 2. Only the unregistered client
                            // action is skipped.
                            if(!"client_action".equalsIgnoreCase(LiveChatUtil.getString(action.getType())) || ZohoLiveChat.ClientActionRegistry.getActionNames().contains(action.getClientActionName()))
                            {
                                filteredActionCount++;
                            }
                        }
                        if(maxActionCount < filteredActionCount)
                        {
                            maxActionCount = filteredActionCount;
                        }
                    }
                }

                imagesList.setVisibility(View.VISIBLE);
                // A fresh adapter per bind means no card state from the previous message is
                // reused.
                elementsAdapter = new ElementsAdapter(elements, message);
                imagesList.setAdapter(elementsAdapter);
                elementsAdapter.notifyDataSetChanged();
            }
            else
            {
                // A null or empty element list hides the row entirely.
                imagesList.setVisibility(View.GONE);
            }
        }
        // Set outside the card checks, so the time shows even when no card is rendered.
        timeView.setText(message.getFormattedClientTime());
    }

    /**
     * Binds one element per card. Only this adapter removes unregistered client actions, and it
     * does so on every bind.
     */
    public class ElementsAdapter extends RecyclerView.Adapter<ElementsAdapter.ElementViewHolder>
    {
        private final List<Message.Meta.DisplayCard.Element> elements;
        private final Message message;

        ElementsAdapter(List<Message.Meta.DisplayCard.Element> elements, Message message)
        {
            // Keeps the message's own element list, not a copy. Removals in onBindViewHolder act
            // on the lists returned by each element's getActions().
            this.elements = elements;
            this.message = message;
        }

        class ElementViewHolder extends RecyclerView.ViewHolder
        {
            private LinearLayout paddingLayer, cardParent;
            private ImageView imageView;
            private TextView titleView, subtitleView;
            private RecyclerView actionsList;

            ElementViewHolder(View view)
            {
                super(view);

                cardParent = view.findViewById(R.id.siq_chat_card_images_parent);
                // Each card has a fixed width of getCardWidth() and an 8dp right margin, which
                // spaces it from the next card.
                ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(getCardWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, UiUtils.dpToPx(8), 0);
                cardParent.setLayoutParams(layoutParams);
                cardParent.setBackground(ThemeUtils.createRoundedBackground(0, ThemeUtils.getAttributeColor(cardParent.getContext(), R.attr.siq_chat_message_backgroundcolor_operator), UiUtils.dpToPx(12), 0, 0));

                paddingLayer = view.findViewById(R.id.paddingLayer);
                imageView = view.findViewById(R.id.siq_chat_card_image);
                titleView = view.findViewById(R.id.siq_chat_card_title_text);
                titleView.setTypeface(UiUtils.getTitleTypeface());
                subtitleView = view.findViewById(R.id.siq_chat_card_subtitle_text);
                subtitleView.setTypeface(UiUtils.getBodyTypeface());

                actionsList = view.findViewById(R.id.siq_chat_card_actions_list);
                // Tints the drawable the layout gives actionsList with the button color. The
                // layout must supply a background, or getBackground() returns null and this line
                // throws.
                actionsList.getBackground().setColorFilter(ThemeUtils.getAttributeColor(actionsList.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
            }
        }

        @Override
        public int getItemCount()
        {
            // A null element list shows no cards instead of throwing.
            if(elements == null) return 0;
            return elements.size();
        }

        @Override
        public void onBindViewHolder(final ElementsAdapter.ElementViewHolder holder, int position)
        {
            // Only the first card shows the padding layer, which adds leading space before the row
            // starts.
            if(holder.getAdapterPosition() == 0)
            {
                holder.paddingLayer.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.paddingLayer.setVisibility(View.GONE);
            }

            Message.Meta.DisplayCard.Element element = elements.get(position);
            if(element.getImage() != null)
            {
                ImageLoader.loadImage(holder.imageView, element.getImage());
            }
            holder.titleView.setText(element.getTitle());
            // The subtitle goes through the message text formatter. Its links respond to taps
            // because onCreateViewHolder sets LinkMovementMethod on this view.
            MessagesAdapter.setMessageText(holder.subtitleView, element.getSubTitle(), true);

            List<Message.Meta.DisplayCard.Action> actions = element.getActions();
            // Cleared first so a recycled card cannot keep the previous element's buttons when
            // this element has no actions left.
            holder.actionsList.setAdapter(null);

            if(actions != null)
            {
                // Drop client actions that are not registered
                for(int k = actions.size() - 1; k >= 0; k--)
                {
                    Message.Meta.DisplayCard.Action action = actions.get(k);
                    if(action != null && "client_action".equalsIgnoreCase(LiveChatUtil.getString(action.getType())) && !ZohoLiveChat.ClientActionRegistry.getActionNames().contains(action.getClientActionName()))
                    {
                        actions.remove(action);
                    }
                }

                // If filtering removes every action, no adapter is set and the cleared list stays
                // empty.
                if(actions.size() > 0)
                {
                    // A new vertical manager for each card, which also overwrites the shared
                    // actionsLayoutManager field.
                    actionsLayoutManager = new LinearLayoutManager(holder.actionsList.getContext());
                    holder.actionsList.setLayoutManager(actionsLayoutManager);
                    // Overwrites the shared actionsAdapter field, so after a full rebind it points
                    // to the last card's adapter.
                    actionsAdapter = new ActionsAdapter(element.getId(), actions, message);
                    holder.actionsList.setAdapter(actionsAdapter);
                }
            }

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, so it stays correct if items moved after
                    // this bind.
                    listener.onCardClicked(message, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public ElementsAdapter.ElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated without attaching, so the parent's params apply and the RecyclerView adds
            // the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_item_innerview_mutiple_product, parent, false);
            ElementViewHolder holder = new ElementViewHolder(view);
            // Set once per holder, so it lasts through every rebind of that holder.
            holder.subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
            return holder;
        }
    }

    /**
     * This adapter holds one element's actions. Client action state is kept in
     * actions.ActionStore, where each entry is keyed by message id and matched on element
     * id, client action name, label, and name.
     */
    public class ActionsAdapter extends RecyclerView.Adapter<ActionsAdapter.ActionViewHolder> implements LoaderTimerListener
    {
        /**
         * Stored as the entry id when a click creates a pending ActionEntry, and compared against
         * entry ids when reading the store.
         */
        private String elementId;
        private List<Message.Meta.DisplayCard.Action> actions;
        private Message message;
        /**
         * The timer last touched in onBindViewHolder. It is shared by all rows of this adapter, so
         * each row that matches a pending entry replaces it.
         */
        private ActionCountDownTimer countDownTimer;

        class ActionViewHolder extends RecyclerView.ViewHolder
        {
            private LinearLayout actionsParent;
            private TextView labelView;
            private View divider;
            private ProgressBar progressBar;

            ActionViewHolder(View view)
            {
                super(view);
                actionsParent = view.findViewById(R.id.siq_chat_card_actions_parent);
                labelView = view.findViewById(R.id.siq_chat_card_action_label);
                labelView.setTypeface(UiUtils.getTitleTypeface());
                divider = view.findViewById(R.id.siq_chat_card_actions_divider);
                progressBar = view.findViewById(R.id.siq_chat_card_action_progressbar);
            }
        }

        ActionsAdapter(String elementId, List<Message.Meta.DisplayCard.Action> actions, Message message)
        {
            this.elementId = elementId;
            this.actions = actions;
            this.message = message;
        }

        /**
         * Returns the seconds left before a pending action times out. Example: the default 30000
         * ms gives 30 s; with a start 12500 ms ago, diff / 1000 is 12, so the result is 18. A
         * savedTime of 0 or less returns 0, and a start older than the timeout gives a negative
         * number.
         */
        public int remainingSeconds(long savedTime)
        {
            SharedPreferences sharedPref = app.call.UiUtils.getPreferences();
            // The cast applies to the long before the division, so the stored millisecond value is
            // truncated to an int first and then divided by 1000.
            int timeoutfromregistry = (int) sharedPref.getLong("timeout", 30000) / 1000;
            if(savedTime > 0)
            {
                long currentTime = TimeUtil.getCurrentTime();
                long diff = currentTime - savedTime;
                timeoutfromregistry = timeoutfromregistry - (int) (diff / 1000);
            }
            else
            {
                timeoutfromregistry = 0;
            }
            return timeoutfromregistry;
        }

        /**
         * Listener callback from the ActionCountDownTimer objects started in onBindViewHolder. It
         * turns the pending entry into a timeout result. Setting startTime to 0 stops later binds
         * from starting another countdown for it.
         */
        @Override
        public void onFinish(ActionEntry actionEntry) {
            actionEntry.isLoading = false;
            actionEntry.status = "timeout";
            actionEntry.statusMessage = "Timeout";
            actionEntry.startTime = 0L;
            // Wrapped in a one-entry table keyed by message id, the same form every entry this
            // code stores takes.
            Hashtable<String, ActionEntry> actionEntryHashtable = new Hashtable<>();
            actionEntryHashtable.put(actionEntry.messageId, actionEntry);

            replaceStoredAction(actionEntryHashtable, actionEntry);
            // Rebinds every card, so the row now shows the timed-out text in red.
            elementsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTick(int millisUntilFinished) {

        }

        @Override
        public int getItemCount()
        {
            if(actions == null) return 0;
            // Every card reports maxActionCount rows, so all cards' button lists are equally tall;
            // a null action list gives 0.
            return maxActionCount;
        }

        @Override
        public void onBindViewHolder(final ActionViewHolder holder, int position)
        {
            try
            {
                // Leading rows pad shorter action lists up to the longest one
                if(holder.getAdapterPosition() < (maxActionCount - actions.size()))
                {
                    holder.divider.setVisibility(View.GONE);
                    holder.actionsParent.setBackgroundColor(ThemeUtils.getAttributeColor(holder.actionsParent.getContext(), R.attr.siq_chat_message_backgroundcolor_operator));
                    return;
                }

                // Maps the row to its action after the padding. In the example above, position 2
                // gives index 2 − (3 − 1) = 0.
                int actionIndex = position - (maxActionCount - actions.size());
                final Message.Meta.DisplayCard.Action action = actions.get(actionIndex);
                final String label = action.getLabel();
                final String name = action.getName();
                // Copied to a final local so the anonymous click listener below can capture it.
                final String elementId = this.elementId;

                holder.labelView.setText(label);
                // Resets the label and spinner, since a recycled row may still show a result or
                // spinner from a previous bind.
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setTextColor(ThemeUtils.getAttributeColor(holder.labelView.getContext(), R.attr.colorAccent));
                holder.progressBar.setVisibility(View.GONE);

                // Comparing against the constant means a null type simply fails the check.
                if("url".equalsIgnoreCase(action.getType()))
                {
                    holder.actionsParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LiveChatUtil.handleUri(v.getContext(), action.getLink());
                        }
                    });
                }
                else if("client_action".equalsIgnoreCase(action.getType()))
                {
                    final String clientActionName = action.getClientActionName();
                    // Read once per bind. Only the first entry that matches this action is used,
                    // because of the break below.
                    final ArrayList<Hashtable> clientActionList = ActionStore.getActions();
                    if(clientActionList != null && clientActionList.size() > 0)
                    {
                        for(int i=0; i<clientActionList.size(); i++)
                        {
                            Hashtable<String, ActionEntry> actionEntryIdHashtable = clientActionList.get(i);
                            if(actionEntryIdHashtable != null)
                            {
                                ActionEntry actionEntry = actionEntryIdHashtable.get(message.getId());
                                // An entry matches on message id, element id, client action name,
                                // label and name. The click handler, saveStoredAction and
                                // replaceStoredAction use the same test, so changing it in one
                                // place means changing all four.
                                if(actionEntry != null && actionEntry.id.equals(elementId) && actionEntry.clientActionName.equals(clientActionName) && actionEntry.label.equals(label) && actionEntry.name.equals(name))
                                {
                                    countDownTimer = actionEntry.timer;
                                    boolean isCountDownTimerExecuted = false;
                                    int remainingSeconds = 0;
                                    // A nonzero startTime marks a pending entry created by a
                                    // click; result and timeout entries store 0, so they never
                                    // restart a countdown.
                                    if(actionEntry.startTime != 0)
                                    {
                                        remainingSeconds = remainingSeconds(actionEntry.startTime);
                                        if(remainingSeconds != 0)
                                        {
                                            if (countDownTimer != null)
                                            {
                                                // Cancels the old timer first, so two countdowns
                                                // cannot run for one entry.
                                                countDownTimer.cancel();
                                            }
                                            // Restarts the countdown for only the time left.
                                            // Example: 18 seconds left gives an 18000 ms timer
                                            // ticking every 1000 ms.
                                            countDownTimer = new ActionCountDownTimer(remainingSeconds * 1000, 1000, actionEntry);
                                            countDownTimer.setListener(this);
                                            countDownTimer.start();
                                            actionEntry.timer = countDownTimer;
                                            isCountDownTimerExecuted = true;
                                        }
                                    }

                                    // A status means a result exists and the row shows it. A null
                                    // status means the call is still pending, handled by the else
                                    // branch.
                                    if(actionEntry.status != null)
                                    {
                                        holder.labelView.setVisibility(View.VISIBLE);
                                        if(actionEntry.statusMessage != null)
                                        {
                                            // "Timeout" is the text onFinish stores; it is shown
                                            // as the localized timed-out string instead.
                                            if(actionEntry.statusMessage.equalsIgnoreCase("Timeout"))
                                            {
                                                holder.labelView.setText(holder.labelView.getContext().getResources().getString(R.string.livechat_message_timedout));
                                            }
                                            else
                                            {
                                                holder.labelView.setText(actionEntry.statusMessage);
                                            }

                                            // Success turns the label green and failure or timeout
                                            // turns it red. Any other status keeps the accent
                                            // color set above.
                                            if(actionEntry.status.equalsIgnoreCase("success"))
                                            {
                                                holder.labelView.setTextColor(Color.GREEN);
                                            }
                                            else if(actionEntry.status.equalsIgnoreCase("failure") || actionEntry.status.equalsIgnoreCase("timeout"))
                                            {
                                                holder.labelView.setTextColor(Color.RED);
                                            }
                                        }
                                        // The replacement entry has the flag set to false, the
                                        // same results, and 0 as its time. Its timer is kept only
                                        // if one was started above on this bind.
                                        actionEntry = new ActionEntry(message.getId(), elementId, name, label, clientActionName, false, actionEntry.status, actionEntry.statusMessage, 0L, isCountDownTimerExecuted? countDownTimer:null);

                                        Hashtable<String, ActionEntry> actionEntryHashtable = new Hashtable<>();
                                        actionEntryHashtable.put(message.getId(), actionEntry);
                                        // Passing false makes saveStoredAction replace the
                                        // matching stored entry with the one just built, so later
                                        // binds show the result again and a tap is not taken as
                                        // a new click.
                                        saveStoredAction(actionEntryHashtable, message, elementId, name, label, clientActionName, false);
                                    }
                                    else
                                    {
                                        // The pending state shows the spinner in place of the
                                        // label.
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.labelView.setVisibility(View.GONE);
                                    }
                                    break;
                                }
                                else
                                {
                                    // This hides the spinner when an entry for a different action
                                    // is checked; it was already hidden at the start of the bind.
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    holder.actionsParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click does nothing while any stored entry already matches this
                            // action. That covers a pending call as well as a finished one whose
                            // result is stored.
                            boolean isActionAdded = false;
                            // Reads the store again at click time, so entries added after this row
                            // was bound are seen.
                            ArrayList<Hashtable> clientActionList = ActionStore.getActions();
                            if(clientActionList != null && clientActionList.size() > 0)
                            {
                                for(int i=0; i<clientActionList.size(); i++)
                                {
                                    Hashtable<String, ActionEntry> actionEntryIdHashtable = clientActionList.get(i);

                                    if(actionEntryIdHashtable != null)
                                    {
                                        ActionEntry actionEntry = actionEntryIdHashtable.get(message.getId());
                                        if (actionEntry != null && actionEntry.id.equals(elementId) && actionEntry.clientActionName.equals(clientActionName) && actionEntry.label.equals(label) && actionEntry.name.equals(name))
                                        {
                                            isActionAdded = true;
                                            break;
                                        }
                                    }

                                }
                            }

                            if(!isActionAdded)
                            {
                                // Nothing is stored or sent when ZohoLiveChat.ClientActionRegistry.getActionHandler() is null, so
                                // the click has no effect.
                                if(ZohoLiveChat.ClientActionRegistry.getActionHandler() != null)
                                {
                                    // The new pending entry has the loading flag set, no status,
                                    // the current time as its start and no timer. The countdown
                                    // starts on the rebind at 520, which finds the nonzero
                                    // startTime.
                                    ActionEntry actionEntry = new ActionEntry(message.getId(), elementId, name, label, clientActionName, true, null, null, TimeUtil.getCurrentTime(), null);
                                    // An empty store starts a new list.
                                    if(clientActionList== null) {
                                        clientActionList = new ArrayList<>();
                                    }

                                    Hashtable<String, ActionEntry> actionEntryHashtable = new Hashtable<>();
                                    actionEntryHashtable.put(message.getId(), actionEntry);
                                    clientActionList.add(actionEntryHashtable);
                                    // Saved before the handler is called, so a second tap during
                                    // the call finds this entry and does nothing.
                                    ActionStore.saveActions(clientActionList);

                                    // The element id is passed as the request's first value, which
                                    // storeResult later reads back as request.requestId to find
                                    // the entry.
                                    final CustomActionData request = new CustomActionData(elementId, name, label, clientActionName);
                                    try
                                    {
                                        ZohoLiveChat.ClientActionRegistry.getActionHandler().handleCustomAction(request, new SalesIQCustomActionListener() {
                                            @Override
                                            public void onFailure() {
                                                // The no-argument callbacks store a null message. On
                                                // rebind the status is set but statusMessage is
                                                // null, so the row keeps its action label in accent
                                                // color and only the pending state ends.
                                                storeResult(message, request, "failure", null);
                                                // Refreshes the shared actionsAdapter field, which
                                                // is the last card's adapter and not necessarily
                                                // this one; the elementsAdapter refresh rebinds
                                                // every card anyway.
                                                actionsAdapter.notifyDataSetChanged();
                                                elementsAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onSuccess() {
                                                storeResult(message, request, "success", null);
                                                actionsAdapter.notifyDataSetChanged();
                                                elementsAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure(String failureMessage) {
                                                storeResult(message, request, "failure", failureMessage);
                                                actionsAdapter.notifyDataSetChanged();
                                                elementsAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onSuccess(String successMessage) {
                                                storeResult(message, request, "success", successMessage);
                                                actionsAdapter.notifyDataSetChanged();
                                                elementsAdapter.notifyDataSetChanged();
                                            }
                                        }); // Pass success and failure callbacks
                                        // Rebinds at once, so the new pending entry shows its
                                        // spinner and starts its countdown.
                                        elementsAdapter.notifyDataSetChanged();
                                    }
                                    catch (Exception e)
                                    {
                                        // If the handler throws, the pending entry stays stored.
                                        // The countdown started on rebind later turns it into a
                                        // timeout.
                                        LiveChatUtil.log(e);
                                    }
                                }
                            }
                        }
                    });
                }

                // The last of the maxActionCount rows has no divider below it; every other shown
                // row has one.
                if(position == (getItemCount() - 1))
                {
                    holder.divider.setVisibility(View.GONE);
                }
                else
                {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e)
            {
                // Any failure while binding is logged, and the row keeps whatever state was set
                // before the failure.
                LiveChatUtil.log(e);
            }
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_widget_actions_item, parent, false);
            return new ActionViewHolder(view);
        }

        /**
         * Replaces the first stored entry matching this action: it cancels that entry's timer,
         * removes it, appends value when the last flag is false, then saves. currElementId is
         * compared with the entry's name and type with its clientActionName. With no match,
         * nothing is saved and value is dropped.
         */
        private void saveStoredAction(Hashtable value, Message message, final String elementId, String currElementId, String label, String type, boolean isEntryNotToBeAdded) {
            ArrayList<Hashtable> clientActionList = ActionStore.getActions();
            for(int j = 0;j < clientActionList.size(); j++)
            {
                Hashtable<String, ActionEntry> actionEntryIdHashtable = clientActionList.get(j);
                if(actionEntryIdHashtable != null)
                {
                    ActionEntry actionEntry = actionEntryIdHashtable.get(message.getId());
                    if (actionEntry != null && actionEntry.id.equals(elementId) && actionEntry.clientActionName.equals(type) && actionEntry.label.equals(label) && actionEntry.name.equals(currElementId))
                    {
                        // A result stops the pending entry's countdown, which would otherwise
                        // mark it timed out later.
                        if(actionEntry.timer != null)
                        {
                            // Cancelling here stops a pending countdown from overwriting a result
                            // that has just arrived.
                            actionEntry.timer.cancel();
                        }
                        clientActionList.remove(j);

                        if(!isEntryNotToBeAdded)
                        {
                            // Appended, so the replacement moves to the end of the stored list.
                            clientActionList.add(value);
                        }
                        ActionStore.saveActions(clientActionList);
                        break;
                    }
                }
            }
        }

        private void storeResult(Message message, CustomActionData request, String status, String result)
        {
            // A result entry has the loading flag off, startTime 0 and no timer, so later binds
            // show the result without restarting a countdown.
            ActionEntry actionEntry = new ActionEntry(LiveChatUtil.getString(message.getId()), request.requestId, request.name, request.label, request.clientActionName, false, status, result, 0L, null);
            Hashtable<String, ActionEntry> actionEntryHashtable = new Hashtable<>();
            actionEntryHashtable.put(LiveChatUtil.getString(message.getId()), actionEntry);
            saveStoredAction(actionEntryHashtable, message, request.requestId, request.name, request.label, request.clientActionName, false);
            actionsAdapter.notifyDataSetChanged();
        }

        /**
         * Swaps the stored entry that matches actionEntry's own fields for the given table and
         * saves the list. Unlike saveStoredAction, it cancels no timer, always adds the
         * replacement and does nothing when the store is null or has no match.
         */
        private void replaceStoredAction(Hashtable actionEntryHashtable, ActionEntry actionEntry)
        {
            ArrayList<Hashtable> clientActionList = ActionStore.getActions();

            if(clientActionList != null)
            {
                for(int j = 0;j < clientActionList.size(); j++)
                {
                    Hashtable<String, ActionEntry> actionEntryIdHashtable = clientActionList.get(j);
                    if(actionEntryIdHashtable != null)
                    {
                        ActionEntry actionEntryTemp = actionEntryIdHashtable.get(actionEntry.messageId);
                        if (actionEntryTemp != null && actionEntryTemp.id.equals(actionEntry.id) && actionEntryTemp.clientActionName.equals(actionEntry.clientActionName) && actionEntryTemp.label.equals(actionEntry.label) && actionEntryTemp.name.equals(actionEntry.name))
                        {
                            clientActionList.remove(j);
                            clientActionList.add(actionEntryHashtable);
                            ActionStore.saveActions(clientActionList);
                            break;
                        }
                    }
                }
            }
        }
    }
}
