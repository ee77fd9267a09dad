/*
 * Shows the inbox and outbox message list for one screen, with a text search, a per-mode kind
 * filter, a per-message popup menu, and child screens for reading and composing. The list is
 * reloaded through fetchMessages. It first shows the cached messages that match, then queries the
 * model on a two-thread managed pool and replaces the items if the mode has not changed meanwhile.
 * currentMode drives the flow: null means the screen is not set up yet, setState switches the mode
 * and its button colours, and push notifications, search edits and menu actions all trigger a
 * refetch. isBusy and setBusy guard menu actions and show the list spinner while work runs.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope

import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.pushnotifications.PNData
import com.belrorix.android.apis.model.pushnotifications.PNGenPayload
import com.belrorix.android.apis.model.pushnotifications.PushNotificationCallback
import com.belrorix.android.apis.model.pushnotifications.PushNotificationsRegistrar
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.Message
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageState
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessagesListMode
import com.belrorix.android.apis.subsystems.messagesubsystem.model.MessagesModel
import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.coroutines.cancelJob
import com.belrorix.android.apis.utils.coroutines.launchUI

import app.coroutines.ManagedScope
import time.Clock
import ui.units.ActivityHelper
import strings.ResourceStrings

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MessageFrameFragment : CustomArgsFragment(), KoinComponent {
    /**
     * Null until setupScreen first runs, and onCreateView resets it to null so the next
     * setupScreen call rebuilds the listeners for the new view.
     */
    internal var currentMode: MessagesListMode? = null
    /**
     * Id of a message passed in the fragment arguments to open on resume; -1 means there is none.
     */
    private var testMessageId: Long = 0
    private var receivedButton: View? = null
    private var sentButton: View? = null
    internal var model: MessagesModel? = null
    private lateinit var holder: MessageFrameHolder
    private var searchTerm: String = ""
    /**
     * True while the search block is open; the list then ignores the kind filter.
     */
    private var searchActive = false
    /**
     * Set by setBusy around remote work; the popup menu and its actions do nothing while it is
     * true.
     */
    private var isBusy = false

    private lateinit var coroutine: ManagedScope
    internal val adapter: MessageListAdapter = MessageListAdapter()
    private val pushCallback = OnMessagePush()
    /**
     * Set to true by setState when a mode change arrives while the fragment is not visible.
     */
    private val pendingModeUpdate = AtomicBoolean(false)
    /**
     * The fragment passes an empty lambda as preSearch, so each text change only runs
     * searchMessagesByTerm.
     */
    private val searchBoxListener = OnSearchTermChangedListener(::searchMessagesByTerm, { })

    private val notificationsWrapper: NotificationsWrapper by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A missing argument or missing arguments bundle both give -1, which openMessageById
        // treats as nothing to open.
        testMessageId = arguments?.getLong("TestMessageIdExtra", -1L) ?: -1L

        model = MessagesModel()
        // Clearing the mode makes setupScreen below take its full setup branch for this new view.
        currentMode = null

        val root: View = inflater.inflate(R.layout.message_screen_layout, container, false)
        holder = MessageFrameHolder(root)

        // The scope gets a fixed pool of two threads; fetchMessages and onContextItemSelected run
        // their model calls on it via runInContext.
        coroutine = ManagedScope(ManagedScope.newFixedPool(2, "Messages"))
        setupScreen(root)

        (CallbackRegistry.instance
            .register("PushNotificationRegistrar", PushNotificationsRegistrar::class.java)
                as PushNotificationsRegistrar)
            .register("GenericPn", pushCallback)

        // Starting with an empty term means the first fetch shows the whole list for the mode.
        searchTerm = ""

        adapter.itemClickListener = ::showMessageMenu

        return root
    }

    /**
     * Shuts the pool down with the view; the isInitialized check covers a view that was destroyed
     * before coroutine was assigned.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (::coroutine.isInitialized) {
            coroutine.shutdown()
        }
    }

    /**
     * Opens the argument message first, then re-runs setupScreen; because currentMode is already
     * set, only setState runs.
     */
    override fun onResume() {
        super.onResume()
        openMessageById()
        setupScreen(view)
    }

    /**
     * On the first call for a view, it wires the mode buttons, list, compose button and search
     * block, and launches the initial fetch. On later calls it only calls setState. Since
     * currentMode is already INBOX when setState is reached, that call returns at its equality
     * check without recolouring.
     */
    private fun setupScreen(view: View?) {
        if (view == null) return

        if (currentMode == null) {
            currentMode = MessagesListMode.INBOX
            val inbox = view.findViewById<View>(R.id.messagesReceivedButton).also { receivedButton = it }
            inbox?.setOnClickListener(InboxClickListener())
            val outbox = view.findViewById<View>(R.id.messagesSentButton).also { sentButton = it }
            outbox?.setOnClickListener(OutboxClickListener())
            val messagesList = view.findViewById<ListView>(R.id.messagesList).apply { this.adapter = this@MessageFrameFragment.adapter }
            launchUI { fetchMessages() }
            messagesList.onItemClickListener = MessageItemClickListener()

            val sendButton = view.findViewById<View>(R.id.messageComposeButton)
            // Without send permission, both the compose button and the outbox button are hidden,
            // disabled and given empty click listeners, so only the inbox can be reached.
            if (PermissionProfileResolver().maySendMessages()) {
                sendButton.setOnClickListener(OnMessageCompose())
                sendButton.visibility = View.VISIBLE
                sentButton?.apply {
                    visibility = View.VISIBLE
                    isEnabled = true
                }
            } else {
                sendButton.visibility = View.GONE
                sendButton.setOnClickListener { }
                sendButton.isEnabled = false
                sentButton?.apply {
                    visibility = View.GONE
                    isEnabled = false
                }
                sentButton?.setOnClickListener { }
            }

            // setupListeners=true installs the header click handlers once and, unlike the later
            // calls, launches no fetch of its own, since setupScreen already launched one.
            setupSearchBlock(view, active = false, setupListeners = true)
        }

        setState(currentMode ?: MessagesListMode.NONE)
    }

    /**
     * Opens or closes the search block. While active, the adapter shows every kind and the text
     * watcher drives searches. When it closes, the mode's kind filter comes back, the term is
     * cleared, and, except on the first setup, the list is refetched.
     */
    private fun setupSearchBlock(view: View?, active: Boolean, setupListeners: Boolean) {
        if (view == null) return

        val headers = holder.headerViews

        // Only the first-setup call passes true, so the click handlers are not installed again on
        // every toggle.
        if (setupListeners) {
            headers.searchTermBox.setHint(R.string.search)
            headers.searchCancelButton.setOnClickListener { cancelSearch(this, view, it) }
            headers.searchButton.setOnClickListener { startSearch(this, view, it) }
            headers.filterButton.setOnClickListener { showFilterDialog(it.context) }
        }

        launchUI {
            searchActive = active

            if (active) {
                // During a search every kind is accepted, so results are not hidden by the kind
                // filter chosen in the dialog.
                adapter.messageKindFilter = MessagesModel.alwaysTrue

                headers.searchTermBox.apply {
                    isFocusable = true
                    requestFocus()
                }

                ActivityHelper.showKeyboard(headers.searchTermBox)

                headers.searchTermBox.addTextChangedListener(searchBoxListener)
                launchUI { if (!setupListeners) fetchMessages() }
            } else {
                // A mode with no stored filter falls back to accepting every kind.
                val filter = model?.getFilter(currentMode) ?: MessagesModel.alwaysTrue
                adapter.messageKindFilter = filter

                headers.searchTermBox.apply {
                    // Removing the watcher before setText("") keeps the clearing from starting
                    // another search.
                    removeTextChangedListener(searchBoxListener)
                    clearComposingText()
                    setText("")
                }

                ActivityHelper.hideKeyboard(activity)

                searchTerm = ""

                launchUI { if (!setupListeners) fetchMessages() }
            }

            // INVISIBLE keeps the header's layout space while searching, whereas the search block
            // is removed entirely when not searching.
            headers.headerContainer.visibility = if (active) View.INVISIBLE else View.VISIBLE
            headers.searchBlock.visibility = if (active) View.VISIBLE else View.GONE
        }
    }

    private fun openMessageById() {
        val ctx = activity ?: return
        val mm = model ?: return
        // The message given by argument is opened only while the fragment is added and not hidden.
        // A negative id means there is nothing to open.
        val id = if (isAdded && !isHidden) testMessageId else -1L
        if (id < 0L) return

        // Only inbox messages are searched, so an id that matches no inbox message opens nothing.
        val messages = mm.getMessages(ctx, MessagesListMode.INBOX) ?: return
        val msg = messages.firstOrNull { it.id == id }
        if (msg != null) {
            openMessage(msg)
        }
    }

    /**
     * Switches the list between inbox and outbox: it recolours both mode buttons, sets the filter
     * button's alpha, then refetches. The call does nothing when the mode is unchanged, when there
     * is no activity, or when the fragment is not visible. For any mode other than INBOX or OUTBOX
     * it sets currentMode to null, and the following fetch then returns at once.
     */
    private fun setState(mode: MessagesListMode) {
        val act = activity ?: return

        if (mode == currentMode) return

        if (!isVisible) {
            pendingModeUpdate.set(true)
            return
        }

        // This is the header filter button, dimmed to 0.3 alpha in the outbox but left enabled in
        // both modes.
        val headerSendBtn = view?.findViewById<View>(R.id.messageFilterButton)

        val colorWhite = ContextCompat.getColor(act, R.color.white)
        val colorBrownishGrey = ContextCompat.getColor(act, R.color.brownish_grey)
        val colorTealish = ContextCompat.getColor(act, R.color.tealish)

        when (mode) {
            MessagesListMode.INBOX -> {
                currentMode = MessagesListMode.INBOX
                sentButton?.setBackgroundColor(colorWhite)
                receivedButton?.setBackgroundColor(colorTealish)
                sentButton
                    ?.findViewById<ImageView>(R.id.messagesSentButtonIcon)
                    ?.setColorFilter(colorBrownishGrey)
                sentButton
                    ?.findViewById<TextView>(R.id.messagesSentButtonText)
                    ?.setTextColor(colorBrownishGrey)

                receivedButton
                    ?.findViewById<ImageView>(R.id.messagesReceivedButtonIcon)
                    ?.setColorFilter(colorWhite)
                receivedButton
                    ?.findViewById<TextView>(R.id.messagesReceivedButtonText)
                    ?.setTextColor(colorWhite)

                headerSendBtn?.apply {
                    isEnabled = true
                    alpha = 1.0f
                }
            }
            MessagesListMode.OUTBOX -> {
                currentMode = MessagesListMode.OUTBOX
                sentButton?.setBackgroundColor(colorTealish)
                receivedButton?.setBackgroundColor(colorWhite)
                sentButton
                    ?.findViewById<ImageView>(R.id.messagesSentButtonIcon)
                    ?.setColorFilter(colorWhite)
                sentButton
                    ?.findViewById<TextView>(R.id.messagesSentButtonText)
                    ?.setTextColor(colorWhite)

                receivedButton
                    ?.findViewById<ImageView>(R.id.messagesReceivedButtonIcon)
                    ?.setColorFilter(colorBrownishGrey)
                receivedButton
                    ?.findViewById<TextView>(R.id.messagesReceivedButtonText)
                    ?.setTextColor(colorBrownishGrey)

                headerSendBtn?.apply {
                    isEnabled = true
                    alpha = 0.3f
                }
            }
            else -> currentMode = null
        }

        launchUI { fetchMessages() }
    }

    /**
     * Opens the reader for one message in the activity's message reader container and adds it to
     * the back stack. It returns false when there is no model or activity, or if building the
     * reader throws. It then clears the notification for testMessageId and resets that id, so
     * onResume does not reopen the same message.
     */
    private fun openMessage(message: Message): Boolean {
        val mm  = model  ?: return false
        val act = activity ?: return false

        return try {
            val args = Bundle().apply {
                // Outbox messages are opened read-only.
                putBoolean("ReadOnly", currentMode == MessagesListMode.OUTBOX)
            }
            val reader = MessageReaderFragment()
                .setMessagesModel(mm)
                .setMessage(message)
                .setListMode(currentMode ?: MessagesListMode.NONE)

            reader.arguments = args
            // Hides the list headers while the reader exists; when the reader is destroyed,
            // restoreHeaders closes the search block and refetches.
            reader.lifecycle.addObserver(
                ChildFragmentTitleObserver(holder) { restoreHeaders(this@MessageFrameFragment) }
            )

            val v = view
            v?.findViewById<View>(R.id.messageReaderContainerOverlay)?.visibility = View.VISIBLE
            // The transaction is posted with launchUI, so it commits after this method has already
            // returned true.
            launchUI {
                act.supportFragmentManager.beginTransaction()
                    .replace(R.id.messageReaderContainer, reader, "MessageReaderFragment")
                    .addToBackStack("MESSAGES_INBOX_READER")
                    .commit()
            }

            notificationsWrapper.cancelMessage(testMessageId)
            testMessageId = -1L
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Passing setupListeners=false makes setupSearchBlock refetch the list as it closes the
     * search.
     */
    private fun restoreHeaders(frame: MessageFrameFragment) {
        frame.setupSearchBlock(frame.view, active = false, setupListeners = false)
    }

    /**
     * Builds the kind-filter dialog with each checkbox pre-checked when the mode's current filter
     * accepts its kind. A null filter leaves every box unchecked. When the organisation
     * configuration supplies a caption, it replaces the label of the simple-message checkbox.
     */
    private fun showFilterDialog(context: Context) {
        val currentModel  = model ?: return
        val view          = View.inflate(context, R.layout.messsages_filter_dialogue_layout, null)
        var candidateTitle = ConfigurationStore.getInstance().orgConfigs.get(CommonConsts.OrgConfigs.SIMPLE_MESSAGE_CAPTION)

        if (candidateTitle != null) {
            view.findViewById<CheckBox>(R.id.messagesKindFilterSimple).text = candidateTitle
        }

        val dialog = AlertDialog.Builder(context).setView(view).create()
        val filter = currentModel.getFilter(currentMode)

        for (kindFilter in kindFilters) {
            view.findViewById<CheckBox>(kindFilter.checkboxId).isChecked =
                filter?.invoke(kindFilter.associatedKind) == true
        }

        view.findViewById<View>(R.id.messageFilterDialogueOk)
            .setOnClickListener { v -> applyFilter(this, currentModel, dialog, view, v) }

        view.findViewById<View>(R.id.messageFilterDialogueCancel)
            .setOnClickListener { v -> dismissDialog(dialog, v) }

        dialog.show()
    }

    /**
     * Maps each dialog checkbox to the message kind it toggles; showFilterDialog and applyFilter
     * both walk this list.
     */
    private val kindFilters = listOf(
        MessageKindFilterCheckbox(R.id.messagesKindFilterSimple, AppMessageKind.MESSAGE),
        MessageKindFilterCheckbox(R.id.messagesKindFilterMultipleQuestion, AppMessageKind.MULTIPLE_CHOICE),
        MessageKindFilterCheckbox(R.id.messagesKindFilterOpenEnded, AppMessageKind.OPEN_ENDED)
    )

    data class MessageKindFilterCheckbox(val checkboxId: Int, val associatedKind: AppMessageKind)

    private fun cancelSearch(frame: MessageFrameFragment, view: View, button: View) {
        frame.setupSearchBlock(view, active = false, setupListeners = false)
    }

    private fun startSearch(frame: MessageFrameFragment, view: View, button: View) {
        frame.setupSearchBlock(view, active = true, setupListeners = false)
    }

    private fun dismissDialog(dialog: AlertDialog, button: View) {
        dialog.dismiss()
    }

    /**
     * Builds a predicate from the checked boxes, stores it in the model for the current mode, and
     * applies it to the adapter. For example, checking only the open-ended box gives kindList
     * [OPEN_ENDED], so MESSAGE and MULTIPLE_CHOICE are rejected. With no box checked, the
     * predicate returns false for every kind.
     */
    private fun applyFilter(
        frame: MessageFrameFragment,
        currentModel: MessagesModel,
        dialog: AlertDialog,
        dialogView: View,
        button: View
    ) {
        val filters: Iterable<MessageKindFilterCheckbox> = frame.kindFilters
        val active = ArrayList<MessageKindFilterCheckbox>()
        for (o in filters) {
            val cb = dialogView.findViewById<CheckBox>(o.checkboxId)
            if (cb.isChecked) {
                active.add(o)
            }
        }

        val kinds: Iterable<MessageKindFilterCheckbox> = active
        val kindList = ArrayList<AppMessageKind>(active.size)
        for (s in kinds) {
            kindList.add(s.associatedKind)
        }

        val predicate: (AppMessageKind) -> Boolean = { kind -> kind in kindList }

        currentModel.setFilter(frame.currentMode, predicate)
        frame.adapter.messageKindFilter = predicate
        dialog.dismiss()
    }

    /**
     * Offers delete only when the user has replied or the message's validity time has passed; pin
     * or unpin is always offered, depending on the current pin state. Items are added in group 1,
     * ordered by their position in the list.
     */
    internal fun showMessageMenu(message: Message, anchor: View) {
        val act = activity ?: return
        val menu = PopupMenu(act, anchor)
        val items = ArrayList<Int>()
        if (isBusy) return

        if (message.currentResponse.getState() == MessageState.USER_REPLIED || Clock.hasPassed(message.validityTimeStampMs)) {
            items.add(R.string.deleteMessage)
        }
        items.add(if (message.currentResponse.isPinned) R.string.unPinMessage else R.string.pinMessage)

        items.forEachIndexed { index, itemId ->
            menu.menu.add(1, itemId, index, ResourceStrings.getString(act, itemId))
        }

        menu.setOnMenuItemClickListener { item ->
            onContextItemSelected(act, item.itemId, message)
            true
        }
        menu.show()
    }

    /**
     * Runs the chosen action on the managed pool while busy. A null result from runInContext
     * counts as failure, because of the == true comparison.
     */
    private fun onContextItemSelected(act: Activity, menuItemId: Int, message: Message) {
        if (isBusy) return

        launchUI {
            setBusy(true)
            val success = coroutine.runInContext {
                deliverMessage(menuItemId, this@MessageFrameFragment, act, message)
            } == true
            setBusy(false)
            if (success) {
                Toast.makeText(act, R.string.sent_successfully, Toast.LENGTH_LONG).show()
                // While the search is closed and the message is still valid, only the cached list
                // is refreshed. Otherwise the remote query runs as well.
                val drop = !searchActive && !Clock.hasPassed(message.validityTimeStampMs)
                fetchMessages(drop = drop)
            } else {
                Toast.makeText(act, R.string.failed_to_send, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun deliverMessage(
        menuItemId: Int,
        frame: MessageFrameFragment,
        activity: Activity,
        msg: Message
    ): Boolean {
        return frame.handleMessageAction(menuItemId, activity, msg) ?: false
    }

    /**
     * Called by the text watcher for each change. Terms shorter than three characters only filter
     * the cached list: "ab" skips the query, while "abc" also queries the model. The term is
     * stored only after the fetch returns.
     */
    internal suspend fun searchMessagesByTerm(term: String) {
        if (!isVisible) return
        // Short terms only filter the cached list without a remote fetch
        fetchMessages(activity, adapter, currentMode, term, term.length < 3)
        searchTerm = term
    }

    /**
     * isBusy changes at once so a second action is rejected immediately, while the spinner and
     * adapter update are posted to the main thread and skipped when the fragment is not visible.
     */
    private fun setBusy(flag: Boolean) {
        isBusy = flag

        lifecycleScope.launch(Dispatchers.Main) {
            if (isVisible) {
                val v = view ?: return@launch
                val messageListSpinner = v.findViewById<ProgressBar>(R.id.messageListSpinner) ?: return@launch

                messageListSpinner.visibility = if (flag) View.VISIBLE else View.GONE
                messageListSpinner.isIndeterminate = flag

                adapter.busy = flag
            }
        }
    }

    /**
     * Reloads the list in two phases. If the mode is current, the model's cached messages for that
     * mode are filtered by the search term and shown at once. Unless drop is set, the model is
     * then queried on the managed pool, and the result replaces the items only if currentMode
     * still equals the requested mode. A missing context, mode or model returns before busy is
     * set.
     */
    internal suspend fun fetchMessages(
        context: Context? = activity,
        adapter: MessageListAdapter = this.adapter,
        mode: MessagesListMode? = this.currentMode,
        terms: String = this.searchTerm,
        drop: Boolean = false
    ) {
        if (context == null) return
        if (mode == null) return

        val currentModel   = this.model ?: return
        setBusy(true)

        // Cached results are shown only for the current mode; a push fetch for another mode skips
        // this phase but still queries.
        if (currentMode == mode) {
            val smthing = filterFor(this, currentModel, mode)
            val filter: (Message) -> Boolean = { msg ->
                if (terms.isNotBlank()) {
                    matchesSearch(terms, msg)
                } else acceptAll(msg)
            }

            val messages = currentModel.getMessages(context, mode)
            val collected = ArrayList<Message>()
            if (messages != null) {
                for (o in messages) {
                    if (filter(o)) {
                        collected.add(o)
                    }
                }
            }

            adapter.updateItems(collected, mode, smthing)
        }

        // With drop, only the cached phase runs, which keeps short search terms from querying the
        // model.
        if (drop) {
            setBusy(false)
            return
        }

        val fetched = coroutine.runInContext { currentModel.queryMessages(context, mode, terms) }
        // A null result or a mode switch during the query leaves the list showing the cached
        // phase.
        if (fetched != null && this.currentMode == mode) {
            adapter.updateItems(fetched, mode, filterFor(this, currentModel, mode))
        }
        setBusy(false)
    }

    /**
     * During a search every kind passes; otherwise the mode's stored filter is used, which may be
     * null.
     */
    private fun filterFor(frame: MessageFrameFragment, currentModel: MessagesModel, mode: MessagesListMode): ((AppMessageKind) -> Boolean)? {
        return if (frame.searchActive) MessagesModel.alwaysTrue else currentModel.getFilter(mode)
    }

    /**
     * Searches the body and header joined by a space, ignoring case and treating null as empty.
     * For example, body "Meeting moved" with header null gives "Meeting moved ", which contains
     * "MOVED".
     */
    private fun matchesSearch(terms: String, msg: Message): Boolean {
        return "${msg.message ?: ""} ${msg.header ?: ""}".contains(terms, ignoreCase = true)
    }

    private fun acceptAll(msg: Message): Boolean = true

    /**
     * Ties the list headers to a child fragment's lifecycle: on create it hides the search block
     * and header, and on destroy it shows the header again and runs the callback.
     */
    class ChildFragmentTitleObserver(
        holder: MessageFrameHolder,
        private val onChildDestroyed: () -> Unit
    ) : LifecycleObserver {
        private val headerViews = holder.headerViews

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun vanishHeaders() {
            headerViews.searchBlock.visibility     = View.GONE
            headerViews.headerContainer.visibility = View.GONE
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun restoreTopHeader() {
            headerViews.headerContainer.visibility = View.VISIBLE
            onChildDestroyed()
        }
    }

    /**
     * Looks up the header views once per inflated root, so the same holder serves every later
     * toggle of the search block.
     */
    class MessageFrameHolder(parent: View) {
        val headerViews = HeaderViews(parent)

        class HeaderViews(parent: View) {
            val searchBlock: View          = parent.findViewById(R.id.messageSearchBlock)
            val headerContainer: View      = parent.findViewById(R.id.messageHeaderContainer)
            val searchCancelButton: View   = parent.findViewById(R.id.messageSearchCancelButton)
            val searchButton: View         = parent.findViewById(R.id.messageSearchButton)
            val filterButton: View         = parent.findViewById(R.id.messageFilterButton)
            val searchTermBox: EditText    = parent.findViewById(R.id.messageSearchTermBox)
        }
    }

    /**
     * Uses the adapter's item at the clicked position; the row's own id argument is not read.
     */
    private inner class MessageItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val item = adapter.getItem(position)
            openMessage(item)
        }
    }

    /**
     * Adds the composer as a child fragment with its own back-stack entry. When the composer is
     * destroyed, the list is refetched only if a message was sent, and the observer closes the
     * search block.
     */
    inner class OnMessageCompose : View.OnClickListener {
        private fun openComposer(frame: MessageFrameFragment, sent: Boolean) {
            launchUI {
                if (sent) frame.fetchMessages()
            }
        }

        private fun onComposerDismissed(frame: MessageFrameFragment, view: View) {
            frame.setupSearchBlock(view, false, false)
        }

        override fun onClick(view: View) {
            val composeFrag: Fragment = MessageComposerFragment()
                .setOnDestroyed { didSendMessage -> openComposer(this@MessageFrameFragment, didSendMessage) }

            composeFrag.lifecycle.addObserver(
                ChildFragmentTitleObserver(holder) {
                    onComposerDismissed(this@MessageFrameFragment, view)
                }
            )

            if (isActive) {
                childFragmentManager
                    .beginTransaction()
                    .add(R.id.messageComposerConatiner, composeFrag, "MessageComposerFragment")
                    .addToBackStack("MESSAGES_COMPOSER")
                    .commit()
            }
        }
    }

    /**
     * Refetches the list when a message push arrives. Generic payloads are ignored, and pushes are
     * ignored entirely while there is no model.
     */
    inner class OnMessagePush : PushNotificationCallback {
        override fun onPush(context: Context, pnGenPayload: PNGenPayload) { }

        override fun onPush(context: Context, mmisCode: Int, pnData: PNData) {
            model ?: return
            if (mmisCode == CommonConsts.MmisCodes.MESSAGE_PUSH) {
                // The mode is captured when the push arrives; if the user switches mode before the
                // fetch, only the remote phase runs, and its result is dropped.
                val mode = currentMode ?: MessagesListMode.NONE
                lifecycleScope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.Main) {
                        fetchMessages(context = context, mode = mode)
                    }
                }
            }
        }
    }

    private inner class InboxClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            setState(MessagesListMode.INBOX)
        }
    }

    inner class OnSearchTermChangedListener(
        val searchMessagesByTerm: suspend (String) -> Unit,
        val preSearch: suspend (String) -> Unit
    ) : TextWatcher {
        /**
         * Holds the search started by the previous text change.
         */
        private var debounceJob: Job? = null

        override fun afterTextChanged(s: Editable) {
            // Cancelling the previous job means only the search for the latest text keeps running;
            // there is no delay before the new one starts.
            val existingJob = debounceJob
            existingJob?.cancelJob()

            debounceJob = launchUI {
                val term = s.toString()
                preSearch(term)
                searchMessagesByTerm(term)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
    }

    private inner class OutboxClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            setState(MessagesListMode.OUTBOX)
        }
    }
}
