/*
 * Binds a chat message that carries a display card: an image carousel, title, subtitle, time text
 * and a list of action buttons. bind fills the views and creates two nested adapters for each
 * message. ImagesAdapter records the carousel position in firstVisiblePosition once scrolling
 * stops, and ActionsAdapter reads it to pick the element tied to a client action. Client action
 * state lives in ActionStore as a list of one-entry Hashtables keyed by message id and matched on
 * client action name, label and name. A tap stores a pending entry, handler callbacks or a
 * countdown timer replace it with a status, and each rebind of the action rows reads the store to
 * show a progress bar or the result.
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

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.zoho.commons.PagerScrollingIndicator;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.ActionEntry;
import com.zoho.livechat.android.CustomActionData;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.ui.customviews.MobilistenFlexboxLayout;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.MobilistenUtil;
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

public class MessageCardViewHolder extends BaseCardHolder {

    /**
     * Receives image taps from the carousel, with the message and the tapped position.
     */
    private CardActionListener cardListener;

    private ConstraintLayout productCardLayout;

    private ConstraintLayout textLayout;

    private LinearLayout imagesParent;

    private RecyclerView imagesList;

    private LinearLayoutManager imagesLayoutManager;

    private LinearLayout indicatorParent;

    private TextView productText;

    private TextView timeText;

    private MobilistenFlexboxLayout flexDescriptionLayout;

    private TextView descriptionTimeText;

    private TextView titleText;

    private TextView subtitleText;

    private RecyclerView actionsList;

    private LinearLayoutManager actionsLayoutManager;

    private ImagesAdapter imagesAdapter;

    private ActionsAdapter actionsAdapter;

    /**
     * Index of the carousel element in view, reset to 0 by bind, updated when the image list stops
     * scrolling, and read by ActionsAdapter to choose the element whose id goes into stored and
     * dispatched client actions.
     */
    private int firstVisiblePosition = 0;


    /**
     * Looks up and styles every view once per holder, so bind only sets content, visibility and
     * margins.
     */
    public MessageCardViewHolder(View itemView, boolean isRtl, CardActionListener cardListener) {
        super(itemView,isRtl);
        this.cardListener = cardListener;
        productCardLayout = itemView.findViewById(R.id.siq_chat_card_type_single_product);
        // The cast requires the card's parent to be a ConstraintLayout; the card width is forced
        // to getMessageWidth() so the card lines up with ordinary message bubbles.
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) productCardLayout.getLayoutParams();
        params.width = getMessageWidth();
        productCardLayout.setLayoutParams(params);

        textLayout = itemView.findViewById(R.id.siq_chat_card_text_parent);
        // Text and image areas get the operator bubble colour as a rounded background with a 12dp
        // radius argument.
        textLayout.setBackground(ThemeUtils.createRoundedBackground(0,ThemeUtils.getAttributeColor(textLayout.getContext(),R.attr.siq_chat_message_backgroundcolor_operator), UiUtils.dpToPx(12),0,0));

        imagesParent = itemView.findViewById(R.id.siq_chat_card_images_list_parent);
        imagesParent.setBackground(ThemeUtils.createRoundedBackground(0,ThemeUtils.getAttributeColor(imagesParent.getContext(),R.attr.siq_chat_message_backgroundcolor_operator), UiUtils.dpToPx(12),0,0));

        flexDescriptionLayout = itemView.findViewById(R.id.siq_single_product_flex_description_layout);

        indicatorParent = itemView.findViewById(R.id.scrollingIndicatorParent);
        indicatorParent.setBackground(ThemeUtils.createRoundedBackground(0,ThemeUtils.getAttributeColor(indicatorParent.getContext(),R.attr.siq_scrollingindicator_backgroundcolor), UiUtils.dpToPx(12),0,0));

        imagesList = imagesParent.findViewById(R.id.siq_chat_card_images_list);
        imagesLayoutManager = new LinearLayoutManager(imagesList.getContext(), LinearLayoutManager.HORIZONTAL, false);

        // Snapping makes the horizontal list settle on one image at a time, so the first visible
        // position after scrolling stops is the image being shown.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(imagesList);

        productText=itemView.findViewById(R.id.siq_single_product_card_text);
        productText.setTypeface(UiUtils.getBodyTypeface());
        styleMessageText(productText);

        titleText = itemView.findViewById(R.id.siq_chat_card_title_text);
        titleText.setTypeface(UiUtils.getTitleTypeface());

        subtitleText = itemView.findViewById(R.id.siq_chat_card_subtitle_text);
        subtitleText.setTypeface(UiUtils.getBodyTypeface());

        actionsList = itemView.findViewById(R.id.siq_chat_card_actions_list);
        // Tints the existing background drawable of the action list with the theme's card button
        // colour; SRC_ATOP keeps the drawable's shape.
        actionsList.getBackground().setColorFilter(ThemeUtils.getAttributeColor(actionsList.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        // The actions list uses the default vertical orientation, one row per action.
        actionsLayoutManager = new LinearLayoutManager(actionsList.getContext());

        styleMessageText(productText);
        styleMessageText(subtitleText);

        timeText = itemView.findViewById(R.id.siq_single_product_flex_timetextview);
        timeText.setTypeface(UiUtils.getBodyTypeface());

        descriptionTimeText = itemView.findViewById(R.id.siq_single_product_flex_description_timetextview);
        descriptionTimeText.setTypeface(UiUtils.getBodyTypeface());

    }

    @Override
    public void bind(SalesIQChat chat, Message message) {
        super.bind(chat, message);
        // Reset together with the scroll to position 0 below, so a recycled holder does not keep a
        // previous message's carousel index.
        firstVisiblePosition = 0;

        MessagesAdapter.setMessageText(productText,message.getMessage(),isOperator);
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
            List<Message.Meta.DisplayCard.Element> elements = message.getMeta().getDisplayCard().getElements();
            if(elements!=null && elements.size()>0) {
                // A new ImagesAdapter is made for each bind, so its elements always belong to the
                // current message.
                imagesList.setLayoutManager(imagesLayoutManager);
                imagesAdapter = new ImagesAdapter(message.getMeta().getDisplayCard(),message);
                imagesList.setAdapter(imagesAdapter);
                // Starts every bound card on its first image, matching firstVisiblePosition being
                // 0.
                imagesList.scrollToPosition(0);
                PagerScrollingIndicator indicator=itemView.findViewById(R.id.scrollingIndicator);
                // The indicator is mirrored around the Y axis when MobilistenUtil.isRightToLeft() is true. It
                // is set back to 0 otherwise, since a recycled view may still be rotated.
                if(MobilistenUtil.isRightToLeft()){
                    indicator.setRotationY(180);
                }
                else {
                    indicator.setRotationY(0);
                }
                indicator.attachToRecyclerView(imagesList);
            }
            else {
                // A card without elements gets no adapter, so a recycled holder shows no images
                // from an earlier message.
                imagesList.setAdapter(null);
            }
            String title = message.getMeta().getDisplayCard().getTitle();
            // A null title hides the title view; an empty title still shows it.
            if(title!=null) {
                titleText.setVisibility(View.VISIBLE);
                MessagesAdapter.setMessageText(titleText, title, true);
            }
            else {
                titleText.setVisibility(View.GONE);
            }
            String subTitle = message.getMeta().getDisplayCard().getSubTitle();
            // The description block gets a 10dp top margin only when a subtitle sits above it, and
            // none otherwise.
            ViewGroup.MarginLayoutParams flexayoutParams = (ViewGroup.MarginLayoutParams) flexDescriptionLayout.getLayoutParams();
            if(subTitle!=null) {
                subtitleText.setVisibility(View.VISIBLE);
                MessagesAdapter.setMessageText(subtitleText, subTitle, true);
                flexayoutParams.topMargin = UiUtils.dpToPx(10);
            }
            else {
                subtitleText.setVisibility(View.GONE);
                flexayoutParams.topMargin = 0;
            }
            flexDescriptionLayout.setLayoutParams(flexayoutParams);
            // Both time views receive the same text at the end of bind, so only visibility decides
            // where the time appears: in timeText when the card has neither title nor subtitle,
            // otherwise in descriptionTimeText.
            if (title == null && subTitle == null) {
                timeText.setVisibility(View.VISIBLE);
                descriptionTimeText.setVisibility(View.GONE);
            }
            else {
                timeText.setVisibility(View.GONE);
                descriptionTimeText.setVisibility(View.VISIBLE);
            }
            List<Message.Meta.DisplayCard.Action> actions = message.getMeta().getDisplayCard().getActions();
            // The adapter is cleared first so a card with no actions, or with every action
            // filtered out, shows an empty list rather than the previous message's actions.
            actionsList.setAdapter(null);
            if (actions != null) {
                // Drop client actions that are not registered with the SDK
                List<Message.Meta.DisplayCard.Action> filteredActions = new ArrayList<>(actions);
                // Walks the original list backwards and removes by index from the copy; removing
                // from the end never shifts earlier indices, so i stays valid. Example: [A, B, C]
                // with B unregistered: i=2 keeps C, i=1 removes index 1, giving [A, C].
                for (int i = actions.size() - 1; i >= 0; i--) {
                    Message.Meta.DisplayCard.Action action = actions.get(i);
                    // Only client actions with a non-null name that is absent from the registry
                    // are dropped; url actions and client actions without a name are kept.
                    if ("client_action".equalsIgnoreCase(LiveChatUtil.getString(action.getType())) && action.getClientActionName() != null && !ZohoLiveChat.ClientActionRegistry.getActionNames().contains(action.getClientActionName())) {
                        filteredActions.remove(i);
                    }
                }
                if(filteredActions.size()>0){
                    actionsList.setLayoutManager(actionsLayoutManager);
                    actionsAdapter = new ActionsAdapter(filteredActions,message.getMeta().getDisplayCard(),message);
                    actionsList.setAdapter(actionsAdapter);
                }
            }
        }
        // Runs whether or not the message has a card, so both time views always show the message's
        // formatted client time.
        String time = message.getFormattedClientTime();
        timeText.setText(time);
        descriptionTimeText.setText(time);
    }

    /**
     * Shows one image per display card element, pages them through the snap helper set up in the
     * constructor, and reports taps to cardListener.
     */
    public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImageViewHolder> {

        private Message.Meta.DisplayCard displayCard;
        private List<Message.Meta.DisplayCard.Element> elements;
        private Message message;

        ImagesAdapter(Message.Meta.DisplayCard displayCard,Message message)
        {
            this.displayCard = displayCard;
            this.elements=displayCard.getElements();
            this.message=message;
        }

        @Override
        public void onBindViewHolder(final ImageViewHolder holder, int position) {

            try {
                // Uses the holder's current adapter position to pick the element; any exception
                // while binding is only logged.
                final Message.Meta.DisplayCard.Element element = elements.get(holder.getAdapterPosition());
                holder.imageView.setVisibility(View.VISIBLE);
                // Elements without an image keep the image view visible but load nothing into it.
                if (element.getImage() != null) {
                    ImageLoader.loadImage(holder.imageView, element.getImage());
                }
                // Remember which image is shown once scrolling settles
                imagesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            firstVisiblePosition = ((LinearLayoutManager) imagesList.getLayoutManager()).findFirstVisibleItemPosition();
                        }
                    }
                });
            }
            catch (Exception e){
                LiveChatUtil.log(e);
            }
            // Set outside the try so a tap still reaches cardListener when image loading threw;
            // the position is read at click time, not bind time.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cardListener.onImageClick(message,holder.getAdapterPosition());
                }
            });
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_widget_images_item, parent, false);
            return new ImageViewHolder(v);
        }

        @Override
        public int getItemCount() {
            // A card whose element list is null shows no images instead of failing.
            if (elements == null) {
                return 0;
            }
            return elements.size();
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout imageContainer;
            private CardView imageCard;
            private ProgressBar progressBar;
            private ImageView imageView;

            /**
             * Styles the image cell with the theme background and the operator bubble colour on
             * the card; binding only touches imageView.
             */
            ImageViewHolder(View itemView) {
                super(itemView);
                imageContainer = itemView.findViewById(R.id.siq_chat_card_type_image);
                imageContainer.setBackgroundColor(ThemeUtils.getAttributeColor(imageContainer.getContext(), R.attr.siq_backgroundcolor));
                imageCard = (CardView) itemView.findViewById(R.id.siq_chat_card_type_image_layout);
                imageCard.getBackground().setColorFilter(ThemeUtils.getAttributeColor(imageCard.getContext(), R.attr.siq_chat_message_backgroundcolor_operator), PorterDuff.Mode.SRC_ATOP);
                progressBar = itemView.findViewById(R.id.siq_chat_card_image_progressBar);
                imageView=itemView.findViewById(R.id.siq_chat_card_image);
            }

        }
    }

    /**
     * Renders one row per filtered action and, as LoaderTimerListener, receives the finish
     * callback of the countdown timers it starts for pending client actions.
     */
    public class ActionsAdapter extends RecyclerView.Adapter<ActionsAdapter.ActionViewHolder> implements LoaderTimerListener {

        private List<Message.Meta.DisplayCard.Action> actions;
        private Message.Meta.DisplayCard displayCard;
        private Message message;
        /**
         * Last countdown timer taken from or started for a stored entry during binding.
         */
        private ActionCountDownTimer timer;

        ActionsAdapter(List<Message.Meta.DisplayCard.Action> actions,Message.Meta.DisplayCard displayCard,Message message)
        {
            this.actions = actions;
            this.displayCard = displayCard;
            this.message = message;
        }

        /**
         * Each row is first reset to the default look (label visible in the accent colour, no
         * progress bar), then the stored state of a client action may override it.
         */
        @Override
        public void onBindViewHolder(ActionViewHolder holder, int position) {
            try {
                final Message.Meta.DisplayCard.Action action = actions.get(position);
                final String label=action.getLabel();
                final String name=action.getName();
                Message.Meta.DisplayCard.Element element = null;
                // The element is null when the card has no elements or the carousel index is out
                // of range; it is only needed when rewriting a stored entry below.
                if(displayCard.getElements()!=null && firstVisiblePosition < displayCard.getElements().size()){
                    element = displayCard.getElements().get(firstVisiblePosition);
                }
                holder.labelText.setText(label);
                holder.labelText.setVisibility(View.VISIBLE);
                holder.labelText.setTextColor(ThemeUtils.getAttributeColor(holder.labelText.getContext(), R.attr.colorAccent));
                holder.progressBar.setVisibility(View.GONE);

                if (action.getType().equalsIgnoreCase("url")) {
                    final String link=action.getLink();
                    // URL actions just open their link; they never touch ActionStore.
                    holder.actionsParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LiveChatUtil.handleUri(v.getContext(), link);
                        }
                    });
                } else if (action.getType().equalsIgnoreCase("client_action")) {
                    final String clientActionName = action.getClientActionName();

                    // Looks for a stored entry for this message whose client action name, label
                    // and name match this row; the first match decides the row's look and the loop
                    // stops there.
                    ArrayList<Hashtable> storedActions = ActionStore.getActions();
                    if (storedActions != null && storedActions.size() > 0) {
                        for (int i = 0; i < storedActions.size(); i++) {
                            Hashtable potentialStoredAction = storedActions.get(i);
                            if (potentialStoredAction != null) {
                                ActionEntry actionEntry = (ActionEntry) potentialStoredAction.get(message.getId());
                                if (actionEntry != null && actionEntry.clientActionName.equals(clientActionName) && actionEntry.label.equals(label) && actionEntry.name.equals(name)) {
                                    timer = actionEntry.timer;
                                    int remainingSeconds = 0;
                                    // A startTime of 0 marks an entry with no running countdown,
                                    // so remainingSeconds stays 0 and no timer starts.
                                    if (actionEntry.startTime != 0) {
                                        remainingSeconds = remainingSeconds(actionEntry.startTime);
                                    }
                                    boolean timeRemaining = false;
                                    // A non-zero remainder restarts the countdown for the time
                                    // left. Example: timeout preference 30000 ms and a tap 12 s
                                    // ago give 18, so a timer of 18000 ms ticking every 1000 ms is
                                    // started and reports back to this adapter.
                                    if (remainingSeconds != 0) {
                                        timeRemaining = true;
                                        if (timer != null) {
                                            // The entry's old timer is cancelled before the new
                                            // one starts, so only one timer runs for the entry.
                                            timer.cancel();
                                        }
                                        timer = new ActionCountDownTimer(remainingSeconds * 1000, 1000, actionEntry);
                                        timer.setListener(this);
                                        timer.start();
                                    }
                                    // When status is set, the label shows statusMessage, with the literal "Timeout"
                                    // swapped for the localized timed-out string. The colour is
                                    // green for "success" and red for "failure" or "timeout",
                                    // compared without case. Other values keep the accent colour
                                    // set above.
                                    if (actionEntry.status != null) {
                                        holder.labelText.setVisibility(View.VISIBLE);
                                        if (actionEntry.statusMessage != null) {
                                            if (actionEntry.statusMessage.equalsIgnoreCase("Timeout")) {
                                                holder.labelText.setText(holder.labelText.getContext().getResources().getString(R.string.livechat_message_timedout));
                                            } else {
                                                holder.labelText.setText(actionEntry.statusMessage);
                                            }
                                            if (actionEntry.status.equalsIgnoreCase("success")) {
                                                holder.labelText.setTextColor(Color.GREEN);
                                            } else if (actionEntry.status.equalsIgnoreCase("failure") || actionEntry.status.equalsIgnoreCase("timeout")) {
                                                holder.labelText.setTextColor(Color.RED);
                                            }
                                        }
                                        // The matching entry is replaced with one that keeps
                                        // its status and message, so later binds show the result
                                        // again and a tap is not taken as a new click.
                                        if (element != null) {
                                            // The new entry is not loading, keeps the status and
                                            // message, has startTime 0 and keeps the timer only if
                                            // one was just started.
                                            ActionEntry actionEntry2 = new ActionEntry(message.getId(), element.getId(), name, label, clientActionName, false, actionEntry.status, actionEntry.statusMessage, 0L, timeRemaining ? timer : null);
                                            Hashtable table = new Hashtable();
                                            table.put(message.getId(), actionEntry2);
                                            replaceStoredAction(table, message, name, label, clientActionName, false);
                                        }
                                    } else {
                                        // With status unset the action is still waiting for a result,
                                        // so the progress bar takes the label's place.
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.labelText.setVisibility(View.GONE);
                                    }
                                    break;
                                }
                                // Reached only for a stored entry that does not match this row, so
                                // the progress bar stays hidden unless a match is found.
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Every client action row gets the click handler; onActionClicked itself
                    // ignores taps for actions that already have a stored entry.
                    holder.actionsParent.setOnClickListener(v -> onActionClicked(clientActionName, label, name, v));
                }
                // The divider is hidden under the last row only.
                if(position==getItemCount()-1){
                    holder.divider.setVisibility(View.GONE);
                }
                else{
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e){
                LiveChatUtil.log(e);
            }
        }

        /**
         * Replaces the entry keyed by actionEntry.messageId whose d, c and b match with hashtable. The
         * replacement is appended at the end of the list rather than put back in place. The list
         * is written back to ActionStore even when nothing matched.
         */
        private void updateStoredAction(Hashtable hashtable, ActionEntry actionEntry) {
            ArrayList<Hashtable> storedActions = ActionStore.getActions();
            if (storedActions != null) {
                int i = 0;
                while (i < storedActions.size()) {
                    Hashtable potentialStoredAction = storedActions.get(i);
                    if (potentialStoredAction != null) {
                        // Each stored Hashtable is keyed by message id, so the lookup returns this
                        // message's entry in that table, if any.
                        ActionEntry newActionEntry = (ActionEntry) potentialStoredAction.get(actionEntry.messageId);
                        if (newActionEntry != null && newActionEntry.clientActionName.equals(actionEntry.clientActionName) && newActionEntry.label.equals(actionEntry.label) && newActionEntry.name.equals(actionEntry.name)) {
                            storedActions.remove(i);
                            storedActions.add(hashtable);
                            break;
                        }
                    }
                    i++;
                }
            }
            ActionStore.setActions(storedActions);
        }

        /**
         * Removes the first stored entry for this message matching the name, label and client
         * action name, then appends hashtable unless removeOnly is true. The store is written back
         * only when a match is found, so with no match the store is left as it was and hashtable
         * is dropped.
         */
        private void replaceStoredAction(Hashtable hashtable, Message message, String name, String label, String clientActionName, boolean removeOnly) {
            ArrayList<Hashtable> storedActions = ActionStore.getActions();
            int i = 0;
            while (i < storedActions.size()) {
                Hashtable potentialStoredAction = storedActions.get(i);
                if (potentialStoredAction != null) {
                    ActionEntry actionEntry = (ActionEntry) potentialStoredAction.get(message.getId());
                    if (actionEntry != null && actionEntry.clientActionName.equals(clientActionName) && actionEntry.label.equals(label) && actionEntry.name.equals(name)) {
                        storedActions.remove(i);
                        if (!removeOnly) {
                            storedActions.add(hashtable);
                        }
                        ActionStore.setActions(storedActions);
                        return;
                    }
                }
                i++;
            }
        }

        /**
         * Dispatches a client action tap to the registered handler and records it as pending. The
         * pending entry is added to ActionStore before the handler is called, so a result that
         * arrives even during the call finds an entry to replace. The refresh at the end rebinds
         * the rows: the row sees status null and shows its progress bar, and its nonzero startTime
         * starts the countdown.
         */
        private void onActionClicked(String clientActionName, String label, String name, View view) {
            // Only trigger the action when no entry is stored for it yet
            boolean isNewClick = true;
            ArrayList<Hashtable> storedActions = ActionStore.getActions();

            if (storedActions != null && storedActions.size() > 0) {
                for (int i = 0; i < storedActions.size(); i++) {
                    Hashtable potentialStoredAction = storedActions.get(i);
                    if (potentialStoredAction != null) {
                        ActionEntry actionEntry = (ActionEntry) potentialStoredAction.get(message.getId());
                        if (actionEntry != null && actionEntry.clientActionName.equals(clientActionName) && actionEntry.label.equals(label) && actionEntry.name.equals(name)) {
                            isNewClick = false;
                            break;
                        }
                    }
                }
            }
            // Nothing happens, and nothing is stored, when ZohoLiveChat.ClientActionRegistry.getActionHandler() returns null.
            if (isNewClick && ZohoLiveChat.ClientActionRegistry.getActionHandler() != null) {
                List<Message.Meta.DisplayCard.Element> elements = displayCard.getElements();
                // With no element for the current carousel index the tap is dropped before
                // anything is stored or dispatched.
                if (elements == null || firstVisiblePosition >= elements.size()) {
                    return;
                }
                Message.Meta.DisplayCard.Element element;
                element = elements.get(firstVisiblePosition);
                final CustomActionData data = new CustomActionData(element.getId(), name, label, clientActionName);
                // Pending entry: loading, no status or message, started now, no timer yet. The
                // start time is what later binds use to compute the remaining countdown.
                ActionEntry actionEntry = new ActionEntry(message.getId(), element.getId(), name, label, clientActionName, true, null, null, TimeUtil.getCurrentTime(), null);
                if (storedActions == null) {
                    storedActions = new ArrayList<>();
                }
                Hashtable table = new Hashtable();
                table.put(message.getId(), actionEntry);
                storedActions.add(table);
                ActionStore.setActions(storedActions);
                try {
                    // All four result callbacks replace the pending entry with a finished one
                    // marked "success" or "failure", with the given message when present, and
                    // refresh the rows so the result colour and text appear.
                    ZohoLiveChat.ClientActionRegistry.getActionHandler().handleCustomAction(data, new SalesIQCustomActionListener() {
                        @Override
                        public void onFailure() {
                            notifyActionResult(message, data, "failure", null);
                            actionsAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onSuccess() {
                            notifyActionResult(message, data, "success", null);
                            actionsAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            notifyActionResult(message, data, "failure", errorMessage);
                            actionsAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onSuccess(String successMessage) {
                            notifyActionResult(message, data, "success", successMessage);
                            actionsAdapter.notifyDataSetChanged();
                        }
                    });
                    actionsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    LiveChatUtil.log(e);
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null action list gives an empty list of rows.
            if (actions == null) {
                return 0;
            }
            return actions.size();
        }

        /**
         * Holds one action row: its clickable container, label, divider and progress bar; the
         * label uses the title typeface.
         */
        class ActionViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout actionsParent;
            private TextView labelText;
            private View divider;
            private ProgressBar progressBar;

            ActionViewHolder(View itemView) {
                super(itemView);
                actionsParent=itemView.findViewById(R.id.siq_chat_card_actions_parent);
                labelText=itemView.findViewById(R.id.siq_chat_card_action_label);
                labelText.setTypeface(UiUtils.getTitleTypeface());
                divider = itemView.findViewById(R.id.siq_chat_card_actions_divider);
                progressBar = itemView.findViewById(R.id.siq_chat_card_action_progressbar);
            }
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates one action row per view holder the RecyclerView asks for.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_widget_actions_item, parent, false);
            return new ActionViewHolder(v);
        }

        @Override
        public void onTick(int i) {
        }

        @Override
        public void onFinish(ActionEntry actionEntry) {
            // Skips entries that already got a result or were replaced by a newer click, so a late
            // timer cannot overwrite a success or failure.
            if (!isStillPending(actionEntry)) {
                return;
            }
            // The timer's own entry is changed in place and then stored through updateStoredAction
            // in a fresh Hashtable keyed by its message id.
            actionEntry.isLoading = Boolean.FALSE;
            actionEntry.status = "timeout";
            actionEntry.statusMessage = "Timeout";
            actionEntry.startTime = 0L;
            final Hashtable hashtable = new Hashtable();
            hashtable.put(actionEntry.messageId, actionEntry);
            updateStoredAction(hashtable, actionEntry);
            actionsAdapter.notifyDataSetChanged();
        }

        /**
         * Returns true only when the first stored entry matching the message id, client action
         * name, label and name has no status yet and the same start time as the given entry; a
         * missing store or no match gives false.
         */
        private boolean isStillPending(ActionEntry actionEntry) {
            ArrayList<Hashtable> storedActions = ActionStore.getActions();
            if (storedActions == null) {
                return false;
            }
            for (Hashtable potentialStoredAction : storedActions) {
                if (potentialStoredAction != null) {
                    ActionEntry storedEntry = (ActionEntry) potentialStoredAction.get(actionEntry.messageId);
                    if (storedEntry != null && storedEntry.clientActionName.equals(actionEntry.clientActionName) && storedEntry.label.equals(actionEntry.label) && storedEntry.name.equals(actionEntry.name)) {
                        // Comparing start times ties the timer to one particular click. Example:
                        // the timer holds startTime T, and after a result the stored entry has
                        // startTime 0 and a status, so this returns false.
                        return storedEntry.status == null && Long.valueOf(storedEntry.startTime).equals(Long.valueOf(actionEntry.startTime));
                    }
                }
            }
            return false;
        }

        /**
         * Seconds left before a pending action times out, from the "timeout" preference in
         * milliseconds (default 30000, so 30 s) minus whole seconds elapsed since startTime; a
         * startTime of 0 or below gives 0.
         */
        public int remainingSeconds(long startTime) {
            int timeoutSeconds = ((int) UiUtils.getPreferences().getLong("timeout", 30000)) / 1000;
            if (startTime <= 0) {
                return 0;
            }
            // Both divisions truncate. Example: timeout 30000 ms and 12500 ms elapsed give 30 - 12
            // = 18.
            return timeoutSeconds - ((int) ((TimeUtil.getCurrentTime() - startTime) / 1000));
        }

        /**
         * Turns a handler result into a finished entry with startTime 0 and no timer, so later
         * binds start no countdown and a pending timer's onFinish sees a status and does nothing.
         */
        private void notifyActionResult(Message message,CustomActionData data,String status,String statusMessage){
            ActionEntry actionEntry = new ActionEntry(LiveChatUtil.getString(message.getId()), data.requestId,data.name,data.label,data.clientActionName, false, status, statusMessage, 0L,null);
            Hashtable table = new Hashtable();
            table.put(LiveChatUtil.getString(message.getId()), actionEntry);
            replaceStoredAction(table, message, data.name, data.label, data.clientActionName, false);
            actionsAdapter.notifyDataSetChanged();
        }
    }
}
