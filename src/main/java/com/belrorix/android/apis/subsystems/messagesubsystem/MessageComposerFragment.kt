/*
 * Runs a screen for composing and sending a rich-text message, open-ended question or
 * multiple-choice question to contacts held in a MessagesModel. onCreateView checks send
 * permission, then wires the rich editor, subject and recipients, header toggle buttons and send
 * button onto the inflated layout. The current message kind, the model and the toggle controllers
 * are shared by mode switching, validation and sending. Sending checks recipients, body and answer
 * count, asks before sending without a subject, cleans and trims the fields, sends on the IO
 * dispatcher and pops the back stack on success. The back-stack listener switches the window's
 * soft-input mode as screens stack over this one.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.subsystems.messagesubsystem.model.MessagesModel
import com.belrorix.android.apis.ui.buildingblocks.richtext.RichTextEditorToolbarFragment
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import ui.units.ActivityHelper
import ui.units.DensityConverter
import jp.wasabeef.richeditor.RichEditor
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.safety.Safelist
import richeditor.EditorBase
import richeditor.RichEditorWrapper
import strings.getLocalizedString
import time.Clock

class MessageComposerFragment : CustomArgsFragment() {
    companion object
    /**
     * Starts in plain-message mode. MessageKindClickListener changes it, and actuallySendMessage
     * passes its kind value to createMessage.
     */
    private var messageKind: AppMessageKind = AppMessageKind.MESSAGE
    private var model: MessagesModel? = null
    private var editor: EditorBase? = null
    private var subjectField: EditText? = null
    private var recipientsView: TextView? = null
    private var toolbarFragment: RichTextEditorToolbarFragment? = null
    private var scroller: ScrollView? = null
    private var priorityController: InteractiveButtonController? = null
    private var locationController: InteractiveButtonController? = null
    /**
     * Set only after a successful send and reported to onDestroyedCallback in onDestroyView. It is
     * then reset, so a recreated view starts out false.
     */
    private var sendSucceeded: Boolean = false
    private var onDestroyedCallback: ((Boolean) -> Unit)? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is registered for the whole attachment, not only while the view exists, so
        // the soft-input mode is updated even when another screen covers this one.
        fragmentManager?.addOnBackStackChangedListener(backStackListener)
    }
    override fun onDetach() {
        fragmentManager?.removeOnBackStackChangedListener(backStackListener)
        super.onDetach()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = activity ?: return null
        ActivityHelper.hideKeyboard(activity)
        val permProfile = PermissionProfileResolver()
        // Without send permission the composer removes its own back-stack entry (inclusive, by
        // this fragment's name) and returns an empty View, so no model or controls are created.
        if (!permProfile.maySendMessages()) {
            fragmentManager?.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            return View(activity)
        }
        model = MessagesModel()
        // Undoes the GONE that onDestroyView puts on the parent container, so a composer opened
        // again becomes visible.
        container?.visibility = View.VISIBLE
        val composerRootView = inflater.inflate(R.layout.message_composer_layout, container, false/*attachToRoot*/)
        scroller = composerRootView.findViewById(R.id.messageComposerScroller)
        setupInteractiveButtons(/*rootView=*/composerRootView, /*enabled=*/true)
        // The call order matters. Header buttons and controllers come first, then the editor,
        // subject and recipients, then the initial message mode, and then the send button.
        setupSubjectAndRecipients(composerRootView)
        setupSendButton(composerRootView)

        return composerRootView
    }
    override fun onDestroyView() {
        // Releases the editor and clears the view references, so a new view built later sets them
        // up again, since each setup step only runs while its field is null.
        editor?.destroy()
        editor = null
        subjectField = null
        recipientsView = null
        toolbarFragment = null
        (this.view?.parent as View?)?.visibility = View.GONE
        // The caller learns whether this composer closed after a successful send (true) or for any
        // other reason (false).
        onDestroyedCallback?.invoke(sendSucceeded)
        sendSucceeded = false
        super.onDestroyView()
        ActivityHelper.hideKeyboard(activity)
    }
    /**
     * Chainable, so a caller can build the fragment and attach the close callback in one
     * expression.
     */
    fun setOnDestroyed(onDestroyed: (Boolean) -> Unit): MessageComposerFragment {
        onDestroyedCallback = onDestroyed
        return this
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupComposerEditor already ran from onCreateView. Once the toolbar fragment is found,
        // the toolbarFragment check turns this second call into a no-op.
        setupComposerEditor(view)
    }
    private fun setupSubjectAndRecipients(view: View) {
        setupComposerEditor(view)

        // Each view is set up only once while its field is null, which keeps repeated calls from
        // stacking listeners.
        if (subjectField == null) {
            subjectField = view.findViewById<EditText>(R.id.messageComposerSubject)
            subjectField!!.hint = getLocalizedString(R.string.messagesComposerSubjectHint)
            // Focusing the subject briefly flashes its background through animateHighlight.
            subjectField!!.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    animateHighlight(v)
                }
            }
        }
        if (recipientsView == null) {
            recipientsView = view.findViewById<TextView>(R.id.messageComposerRecipients)
            recipientsView!!.text =
                getLocalizedString(R.string.messagesComposerSelectRecipientsHint)
            // Both the recipients text and the chevron beside it open the contact picker.
            recipientsView!!.setOnClickListener {
                openContactList()
            }
            view.findViewById<View>(R.id.messageComposerRecipientsChevron)
                .setOnClickListener(this::onRecipientsChevronClick)
        }
        // Applies the current kind's hint and answer block, so a recreated view shows the mode
        // last chosen.
        setMessageMode(view, messageKind)
    }
    private fun onRecipientsChevronClick(v: View) {
       openContactList()
    }
    @SuppressLint("ClickableViewAccessibility")
    private fun setupComposerEditor(rootView: View?) {
        val activity = this.activity ?: return
        // Runs only when the toolbar fragment is still unresolved. The toolbar is found by tag
        // among the child fragments and starts hidden.
        if (rootView != null && toolbarFragment == null) {
            toolbarFragment =
                childFragmentManager.findFragmentByTag(
                    "RichEditorToolbarFragment",
                ) as RichTextEditorToolbarFragment?
            toolbarFragment?.setToolbarVisible(false)

            val richEditor = rootView.findViewById<View>(R.id.richTextEditorTextBox) as RichEditor
            val ed = RichEditorWrapper(rootView, richEditor)
            editor = ed
            ed.setOnTextChangeListener()

            // While the editor has focus the formatting toolbar shows and the bottom bar collapses
            // to height 0. When focus leaves, the toolbar hides and the bar goes back to 56 dp.
            editor?.focusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                toolbarFragment?.setToolbarVisible(hasFocus)
                val bottomBar = rootView.findViewById<View>(
                    R.id.messageComposerBottomBar
                )
                val barLayoutParams = bottomBar.layoutParams

                if (barLayoutParams != null) {
                    barLayoutParams.height = if (hasFocus) {
                        0
                    } else {
                        DensityConverter.convertDpToPx(activity, 56)
                    }
                }
                bottomBar.layoutParams = barLayoutParams
            }
            // The toolbar is bound with a non-null editor. This is safe only because editor was
            // assigned just above.
            toolbarFragment?.bindButtons(rootView, editor!!)
            // Clears the editor's focus 100 ms after setup, on the main thread, tied to the
            // fragment's lifecycle.
            lifecycleScope.launch(Dispatchers.Main) {
                delay(100)
                val editorView = editor?.editorView
                editorView?.clearFocus()
            }
            val editorSpacer = rootView.findViewById<TextView>(R.id.richTextEditorTextBoxSpacer)
            // When the editor's content height changes, the root is laid out again so the scroller
            // and spacer follow.
            editor?.heightChangeCallback = {
                rootView.requestLayout()
            }
            // Touches on the spacer are passed to the editor view so the blank area acts as part
            // of it. Returning false leaves the event unconsumed.
            editorSpacer.setOnTouchListener { /*view=*/_,/*motionEvent=*/motionEvent ->
                editor?.editorView?.onTouchEvent(motionEvent)
                /*consume=*/false
            }
            // The editor title doubles as the spacer's placeholder and is also sent as the message
            // header. setMessageMode replaces it per kind.
            editor?.title = getLocalizedString(R.string.messagesComposerOpenQuestionBodyHint)
            // For example, blank text "" shows the title in the spacer, while text "Hi" empties
            // the spacer and makes it INVISIBLE.
            editor?.textChangeCallback = { fieldText: String? ->
                // Shows the hint in the spacer while the editor is blank.
                val message =
                    if (fieldText.isNullOrBlank()) editor?.title ?: ""
                    else ""
                editorSpacer.text = message
                val placeHolderVisibility =
                    if (editorSpacer.text?.isEmpty()
                            ?: true) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
                editorSpacer.visibility = placeHolderVisibility
            }
            // Gives the editor view 5 dp of padding above and below, converted to pixels for this
            // screen's density.
            val dpToPx = DensityConverter(activity).dpToIntConverter
            editor
                ?.editorView
                ?.setPadding(
                    0,
                    dpToPx(5),
                    0,
                    dpToPx(5),
                )
        }
    }
    /**
     * Fades the view's background from the start colour to transparent over 300 ms, slowing down
     * toward the end. With enabled false it does nothing.
     */
    private fun animateHighlight(v: View?, /*highlight=*/ enabled: Boolean = true) {
        if (enabled) {
            ValueAnimator
                .ofObject(ArgbEvaluator(), 0x20000000/*from=*/, Color.TRANSPARENT/*to=*/)
                .apply {
                    duration = 300
                    interpolator = DecelerateInterpolator()
                    addUpdateListener { animator ->
                        if (v != null) {
                            v.setBackgroundColor(animator.animatedValue as Int)
                        }
                    }
                    start()
                }
        }
    }
    private fun openContactList() {
        // Builds the contact picker on the same model and gives it a MessageContactAdapter to run
        // on exit, which refreshes the recipients line.
        val fragment = ContactListFragment()
            .withModel(model)
            .withOnExit(MessageContactAdapter())
        val fragmentManager = getFragmentManager() ?: return
        val transaction = fragmentManager.beginTransaction() ?: return
        // Replaces the composer arena and records it under "MESSAGES_CONTACT_LIST". The back-stack
        // change that follows switches the soft-input mode to pan.
        val replacedTransaction =
            transaction.replace(
                R.id.messageComposerArena,
                fragment,
                "MessageComposer") ?: return
        val backStackTransaction =
            replacedTransaction.addToBackStack("MESSAGES_CONTACT_LIST") ?: return
        backStackTransaction.commit()
    }
    /**
     * Resets the text container to wrap its content, then configures hint and answers for the
     * kind. MESSAGE and OPEN_ENDED clear any answers in the model and hide the choice block.
     * MULTIPLE_CHOICE shows the choice block and builds it. Any other kind leaves the hint and
     * block as they are.
     */
    fun setMessageMode(rootView: View, mode: AppMessageKind) {
        val messageTextContainer = rootView.findViewById<FrameLayout>(R.id.messageComposerMessageTextContainer)
        val choicesContainer = rootView.findViewById<ViewGroup>(R.id.messageComposerMultipleChoiceBlock)
        val layoutParams = messageTextContainer.getLayoutParams()
        layoutParams?.height = LinearLayout.LayoutParams.WRAP_CONTENT
        when (mode) {
            // State 1: free-form message body, no answers.
            AppMessageKind.MESSAGE -> {
                editor?.title = getLocalizedString(R.string.messagesComposerMessageBodyHint)
                model?.clearAnswers()
                choicesContainer.setVisibility(View.GONE)
            }
            // State 2: typed question, no options.
            AppMessageKind.OPEN_ENDED -> {
                editor?.title = getLocalizedString(R.string.messagesComposerOpenQuestionBodyHint)
                model?.clearAnswers()
                choicesContainer.setVisibility(View.GONE)
            }
            // State 3: question + options.
            AppMessageKind.MULTIPLE_CHOICE -> {
                editor?.title = getLocalizedString(R.string.messagesComposerMultiQuestionBodyHint)
                choicesContainer.setVisibility(View.VISIBLE)
                setupMultipleChoice(/*innerView=*/choicesContainer)
            }
            else -> {}
        }
        // Sets the layout params back on the container so the WRAP_CONTENT height takes effect.
        messageTextContainer.setLayoutParams(layoutParams)
    }
    private fun setupInteractiveButtons(rootView: View?, enabled: Boolean) {
        if (rootView == null) {
            return
        }
        // Both a null root and enabled false leave the buttons without listeners or controllers.
        val context = rootView.context ?: return
        if (!enabled) {
            return
        }
        val bottomBar = rootView.findViewById<ViewGroup>(R.id.messageComposerHeader)
        val normalColor = ContextCompat.getColor(context, R.color.brownish_grey)
        // Attach and history only get a pressed colour, with normal and active colours left at 0.
        // Priority and location also get tint colours and a tooltip.
        val attachController = AttachButtonController().setPressedColor(normalColor)
        val historyButtonController = HistoryButtonController().setPressedColor(normalColor)
        priorityController =
            PriorityButtonController()
                .setPressedColor(ContextCompat.getColor(context, R.color.light_red))
                .setColors(
                    normalColor,
                    ContextCompat.getColor(context, R.color.light_red))
                .setTooltip(UrgentTooltipListener())
        locationController =
            LocationButtonController()
                .setPressedColor(ContextCompat.getColor(context, R.color.medium_green))
                .setColors(
                    normalColor,
                    ContextCompat.getColor(context, R.color.medium_green))
                .setTooltip(LocationTooltipListener())
        // Attaches the kind buttons' click listeners and tints the current kind as active.
        updateMessageTypeButtons(rootView, true)
        val priorityButton = bottomBar.findViewById<View>(R.id.messageComposerPriorityButton)
        val attachButton = bottomBar.findViewById<View>(R.id.messageComposerAttachButton)
        val historyButton = bottomBar.findViewById<View>(R.id.messageComposerHistoryButton)
        val locationButton = bottomBar.findViewById<View>(R.id.messageComposerLocationButton)
        // Each button gets its controller as both click and touch listener. The touch handler
        // gives press feedback and the click handler toggles the state.
        priorityButton.setOnClickListener(priorityController)
        priorityButton.setOnTouchListener(priorityController)
        locationButton.setOnClickListener(locationController)
        locationButton.setOnTouchListener(locationController)
        attachButton.setOnClickListener(attachController)
        attachButton.setOnTouchListener(attachController)
        historyButton.setOnClickListener(historyButtonController)
        historyButton.setOnTouchListener(historyButtonController)
        // History and Attach buttons have no function yet, so they are hidden and disabled.
        hideView(bottomBar.findViewById<View>(R.id.messageComposerHistoryButton))
        hideView(bottomBar.findViewById<View>(R.id.messageComposerAttachButton))
    }
    /**
     * With enabled false it only retints the buttons, leaving the listeners attached earlier in
     * place. The button matching messageKind gets the active colour and the other two get the
     * normal colour.
     */
    private fun updateMessageTypeButtons(rootView: View?, enabled: Boolean) {
        if (rootView == null) return
        val activity = rootView.context ?: return
        val messageTypeButton = rootView.findViewById<ImageButton>(R.id.messageComposerMessageTypeButton)
        val openEndedQuestionTypeButton = rootView.findViewById<ImageButton>(R.id.messageComposerOpenEndedQuestionTypeButton)
        val multipleChoiceQuestionTypeButton = rootView.findViewById<ImageButton>(R.id.messageComposerMultipleChoiceQuestionTypeButton)
        if (enabled) {
            messageTypeButton.setOnClickListener(MessageKindClickListener(AppMessageKind.MESSAGE))
            openEndedQuestionTypeButton.setOnClickListener(MessageKindClickListener(AppMessageKind.OPEN_ENDED))
            multipleChoiceQuestionTypeButton.setOnClickListener(MessageKindClickListener(AppMessageKind.MULTIPLE_CHOICE))
        }
        val normalColor = ContextCompat.getColor(activity, R.color.brownish_grey)
        val activeColor = ContextCompat.getColor(activity, R.color.tealish)
        messageTypeButton.setColorFilter(if (messageKind == AppMessageKind.MESSAGE) activeColor else normalColor)
        openEndedQuestionTypeButton.setColorFilter(if (messageKind == AppMessageKind.OPEN_ENDED) activeColor else normalColor)
        multipleChoiceQuestionTypeButton.setColorFilter(
            if (messageKind == AppMessageKind.MULTIPLE_CHOICE) activeColor else normalColor
        )
    }
    private fun setupSendButton(rootView: View?) {
        if (rootView == null) {
            return
        }
        val sendButton =
        rootView.findViewById<View>(R.id.messageComposerSendButton)
        // The existing click listener is kept, so repeated setup does not replace it.
        if (!sendButton.hasOnClickListeners()) {
            sendButton.setOnClickListener(SendClickListener())
        }
    }
    /**
     * Checks the same conditions in the same order as canSendMessage and shows a toast only for
     * the first one that fails. If all checks pass, it shows nothing.
     */
    private fun showValidationErrors() {
        val msgModel = model ?: return
        if (msgModel.contacts.isEmpty()) {
            Toast.makeText(
                activity,
                R.string.messagesNoRecipientSelected,
                Toast.LENGTH_LONG).show()
        } else {
            val bodyText = editor?.html
            val bodyIsEmpty = bodyText.isNullOrBlank()
            if (bodyIsEmpty) {
                Toast.makeText(
                    activity,
                    R.string.messageBodyIsEmpty, Toast.LENGTH_LONG
                ).show()
            } else if (messageKind == AppMessageKind.MULTIPLE_CHOICE
                && msgModel.getAnswerCount() < 2
            ) {
                Toast.makeText(
                    activity,
                    getLocalizedString(
                        R.string.multipleChoiceNotEnoughChoicesFormat,
                        /*atLeastCount=*/2
                    ),
                    Toast.LENGTH_LONG).show()
            }
        }
    }
    private fun setSpinnerVisible(v: Boolean) {
        val view = view ?: return
        val spinner = view.findViewById<ProgressBar>(R.id.messageComposerSpinner)
        // The change is posted to the main dispatcher, so the call may come from any thread. The
        // spinner is GONE, not INVISIBLE, when hidden.
        lifecycleScope.launch(Dispatchers.Main) {
            spinner.isIndeterminate = v
            spinner.visibility =
                run {
                    return@run if (v) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
        }
    }
    /**
     * Requires a model, at least one recipient and a non-blank editor HTML body. Multiple-choice
     * messages also need two or more answers, so for example 1 answer fails and 2 passes.
     */
    private fun canSendMessage(): Boolean {
        val msgModel = model ?: return false
        if (msgModel.contacts.isEmpty()) return false
        val messageBody = editor?.html
        val messageBodyNoTextExitsEarly = messageBody.isNullOrBlank()
        if (messageBodyNoTextExitsEarly) return false
        return messageKind != AppMessageKind.MULTIPLE_CHOICE
            || msgModel.getAnswerCount() >= 2
    }
    private fun actuallySendMessage(v: View) {
        // The button stays disabled while the send runs and is enabled again only on failure,
        // which blocks a second send of the same message.
        v.isEnabled = false
        setSpinnerVisible(true)
        val msgModel =
            model
        if (msgModel == null) {
            Toast.makeText(
                activity,
                R.string.failed_to_send_message_model_null,
                Toast.LENGTH_LONG).show()
            return
        }
        val databaseMessage = msgModel.createMessage(messageKind.kind)
        val messageTitle = editor?.title ?: ""
        val messageBodyHtml = editor?.html ?: ""
        val subjectText = subjectField?.text?.toString() ?: ""
        databaseMessage.setMessage(sanitizeAndTruncate(subjectText, 30))
        // The body is cleaned with bodySafelist without pretty printing, then script tags are
        // stripped and it is cut to 1000 characters. The limit counts the markup as well as the
        // text.
        databaseMessage.setMessageHtml(sanitizeAndTruncate(Jsoup.clean(messageBodyHtml, "", bodySafelist, Document.OutputSettings().prettyPrint(false)), 1000))
        databaseMessage.setHeader(sanitizeAndTruncate(messageTitle, 1000))
        databaseMessage.setRecipients(model?.contacts ?: emptyList())
        // The priority toggle maps to 1 when active and 0 otherwise.
        databaseMessage.setPriority(
            if (priorityController?.isActive() == true) 1
            else 0
        )
        databaseMessage.setRequestLocation(
            locationController?.isActive() == true
        )
        // The send runs on the IO dispatcher within the view's lifecycle and switches to the main
        // thread to update the spinner, toasts and button.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val retcode = model!!.sendMessage(databaseMessage)
            withContext(Dispatchers.Main) {
                setSpinnerVisible(false)
                if (retcode.isSuccess) {
                    sendSucceeded = true
                    val activity = this@MessageComposerFragment.activity
                    if (activity != null) {
                        Toast.makeText(
                            activity,
                            R.string.sent_successfully,
                            Toast.LENGTH_LONG
                        ).show()
                        // Popping the back stack destroys this view, and onDestroyView then
                        // reports true to the close callback.
                        fragmentManager?.popBackStack()
                    }
                } else {
                    Toast.makeText(
                        activity,
                        getLocalizedString(R.string.failed_to_send_message) + ": http code " + retcode.httpStatus,
                        Toast.LENGTH_LONG,
                    ).show()
                    v.isEnabled = true
                }
            }
        }
    }
    /**
     * INVISIBLE keeps the button's space in the layout, while disabling it also blocks clicks.
     */
    private fun hideView(view: View) {
        view.visibility = View.INVISIBLE
        view.isEnabled = false
    }
    // The editor's rich text (bold, lists, colours, links, images); scripts and event handlers go.
    private val bodySafelist = Safelist.relaxed().addAttributes(":all", "style")
    /**
     * Removes "<script>" and "</script>" in any letter case, then keeps at most maxLength
     * characters. For example, "a<SCRIPT>b" becomes "ab", and a 35-character subject with limit 30
     * keeps its first 30 characters.
     */
    private fun sanitizeAndTruncate(in_: String, maxLength: Int): String {
        var s = in_.replace("<script>", "", true)
        s = s.replace("</script>", "", true)
        if (s.length > maxLength) {
            s = s.substring(0, maxLength)
        }
        return s
    }
    /**
     * Reads the top back-stack entry. When that entry is named "MESSAGES_COMPOSER" the window
     * resizes for the keyboard, and otherwise it pans.
     */
    private fun applySoftInputMode(frame: MessageComposerFragment) {
        val fragMgr = frame.fragmentManager ?: return
        val topFragment = fragMgr.getBackStackEntryAt(fragMgr.backStackEntryCount - 1)
        val isRootComposer = topFragment.name == "MESSAGES_COMPOSER"
        val window = frame.activity?.window
        window?.setSoftInputMode(
            if (isRootComposer)
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            else WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }
    /**
     * Runs on every back-stack change, including pushes and pops by other screens.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        applySoftInputMode(this)
    }
    /**
     * Sets the shared messageKind before retinting and reconfiguring, because both steps read that
     * field.
     */
    private inner class MessageKindClickListener(
        private val kind: AppMessageKind
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            messageKind = kind
            val view = view ?: return
            updateMessageTypeButtons(view, enabled=false)
            setMessageMode(view, kind)
        }
    }
    /**
     * Keeps one anchor point per listener and reuses a single tooltip view held in the composer's
     * overlay.
     */
    abstract inner class OnShowToolTipListener {
        private var position: Point = Point()
        fun getPosition(): Point {
            return position
        }
        abstract fun setTooltipContent(tooltipTextView: TextView)
        /**
         * Measured with unspecified specs, so the tooltip gets its natural size and is centred on
         * the anchor's x. It stays invisible while it is moved and is then shown.
         */
        private fun positionTooltip(tooltipTextView: TextView) {
            lifecycleScope.launch(Dispatchers.Main) {
                tooltipTextView.visibility = View.INVISIBLE
                tooltipTextView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                val w = tooltipTextView.measuredWidth
                @Suppress("LocalVariableName")
                val x_Tooltip = position.x - w / 2
                tooltipTextView.x = x_Tooltip.toFloat()
                tooltipTextView.y = position.y.toFloat()
                tooltipTextView.visibility = View.VISIBLE
            }
        }
        /**
         * With enabled true the overlay is shown and the anchor is set to the button's horizontal
         * centre, 95% of the way down it, relative to the overlay. For example, a button at window
         * x 200 with width 48 and the overlay at x 20 gives x 204. With enabled false the
         * overlay's children are removed, and only if a tooltip exists.
         */
        fun showTooltip(v: View, /*show=*/enabled: Boolean) {
            val rootView = this@MessageComposerFragment.view ?: return
            val overlay: RelativeLayout =
                rootView.findViewById<RelativeLayout>(R.id.messageComposerOverlay)
            var tooltipTextView = overlay.findViewById<TextView?>(R.id.tooltipTextView)
            if (enabled) {
                val buttonLocation = intArrayOf(0, 0)
                val fragmentLocation = intArrayOf(0, 0)
                overlay.visibility = View.VISIBLE
                v.getLocationInWindow(buttonLocation)
                overlay.getLocationInWindow(fragmentLocation)
                position.x = buttonLocation[0] - fragmentLocation[0] + v.measuredWidth / 2
                position.y =
                    buttonLocation[1] - fragmentLocation[1] + (0.95 * v.measuredHeight).toInt()
                // The tooltip row is inflated only the first time and then found by id on later
                // presses.
                if (tooltipTextView == null) {
                    tooltipTextView = View.inflate(
                        rootView.context, R.layout.tooltip_textview, /*root=*/null)
                        as TextView
                    overlay.addView(
                        tooltipTextView,
                        RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT))
                }
                setTooltipContent(tooltipTextView)
                positionTooltip(tooltipTextView)
            } else if (tooltipTextView != null) {
                overlay.removeAllViews()
            }
        }
    }
    private inner class SendClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Invalid input only shows validation toasts. Valid input with a blank subject asks
            // for confirmation first, and cancelling leaves the draft untouched.
            if (canSendMessage()) {
                val subjectText = subjectField?.text?.toString() ?: ""
                if (subjectText.isNotBlank()) {
                    actuallySendMessage(v)
                } else {
                    AlertDialog.Builder(v.context)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.noSubjectMessageTitle)
                        .setPositiveButton(R.string.messageSendAnyway) { _,_ ->
                            actuallySendMessage(v)
                        }
                        .setNegativeButton(android.R.string.cancel) { _,_ ->
                        }
                        .show()
                }
            } else {
                showValidationErrors()
            }
        }
    }
    /**
     * A toggle button. Clicks flip the active state, which the send step reads through isActive,
     * and touches give press feedback and a tooltip.
     */
    private abstract inner class InteractiveButtonController
    : View.OnClickListener, View.OnTouchListener {
        private var active = false
        fun isActive(): Boolean {
            return active
        }
        private var pressedColor = 0
        // Each setter returns the base type, which lets the setters chain and is why the
        // controller fields are typed by this class.
        fun setPressedColor(color: Int): InteractiveButtonController {
            this.pressedColor = color
            return this
        }
        private var normalColor = 0
        private var activeColor = 0
        fun setColors(normal: Int, active: Int): InteractiveButtonController {
            this.normalColor = normal
            this.activeColor = active
            return this
        }
        private var tooltipListener: OnShowToolTipListener? = null
        fun setTooltip(tooltipListener: OnShowToolTipListener): InteractiveButtonController {
            this.tooltipListener = tooltipListener
            return this
        }
        private var pressTime: Long = 0
        private fun tintView(view: View?, color: Int) {
            val tintableView: ImageView? = view as? ImageView
            tintableView?.setColorFilter(color)
        }
        // On press it fills the background, tints white, shows the tooltip and records the press
        // time. A main-thread job hides the tooltip 1500 ms later unless a newer press has reset
        // pressTime more recently than the elapsed threshold, in which case the newer press's job
        // hides it instead. On release it restores a transparent background and the state tint.
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            if (motionEvent.action == MotionEvent/*down=*/.ACTION_DOWN) {
                view.setBackgroundColor(pressedColor)
                tintView(view, Color.WHITE)
                tooltipListener?.showTooltip(view, /*show=*/true)
                pressTime = Clock.now()
                lifecycleScope.launch(Dispatchers.Main) {
                    delay(1500)
                    try {
                        val shouldHideTooltip = Clock.elapsedSince(pressTime) > 1000
                        if (shouldHideTooltip) {
                            tooltipListener?.showTooltip(view, /*show=*/false)
                        }
                    } catch (e: Exception) {
                        // ignore
                    }
                }
            }
            if (motionEvent.action == MotionEvent/*up=*/.ACTION_UP) {
                view.setBackgroundColor(Color.TRANSPARENT)
                tintView(view, if (active) activeColor else normalColor)
            }
            /*consumed=*/return false
        }
        override fun onClick(v: View) {
            // The state flips before the tint, so the tint shows the new state. This overrides the
            // tint set on release.
            active = !active
            onToggle(v, active)
            tintView(v, if (active) activeColor else normalColor)
        }
        protected abstract fun onToggle(view: View, flag: Boolean)
    }
    private inner class UrgentTooltipListener : OnShowToolTipListener() {
        override fun setTooltipContent(tooltipTextView: TextView) {
            tooltipTextView.text = getLocalizedString(R.string.urgent_button_tooltip)
        }
    }
    private inner class LocationTooltipListener : OnShowToolTipListener() {
        override fun setTooltipContent(tooltipTextView: TextView) {
            tooltipTextView.text = getLocalizedString(R.string.request_location)
        }
    }
    private inner class AttachButtonController : InteractiveButtonController() {
        /**
         * The toggle hook does nothing here. Send reads the state from isActive.
         */
        override fun onToggle(view: View, flag: Boolean) {}
    }
    private inner class HistoryButtonController : InteractiveButtonController() {
        override fun onToggle(view: View, flag: Boolean) {
        }
    }
    private inner class PriorityButtonController : InteractiveButtonController() {
        override fun onToggle(view: View, flag: Boolean) {
        }
    }
    private inner class LocationButtonController : InteractiveButtonController() {
        override fun onToggle(view: View, flag: Boolean) {
        }
    }
    /**
     * Runs when the contact picker exits, but only while this fragment is still added. For
     * example, contacts named A and B show "A, B", and no contacts show the select-recipients
     * hint. Focus then moves to the subject.
     */
    private inner class MessageContactAdapter : Runnable {
        override fun run() {
            if (isAdded) {
                val names = model?.contacts?.map { descriptor -> descriptor.name }
                recipientsView?.text = names?.joinToString(", ")?.takeIf { it.isNotBlank() }
                    ?: getLocalizedString(R.string.messagesComposerSelectRecipientsHint)
                view?.findViewById<View>(R.id.messageComposerSubject)?.requestFocus(View.FOCUS_DOWN)
            }
        }
    }
    /**
     * Builds the container, adapter and add button only once. Every call then refreshes the rows
     * from the model.
     */
    private fun setupMultipleChoice(innerView: ViewGroup) {
        var multipleChoices = multipleChoiceContainer
        if (multipleChoices == null) {
            multipleChoices =
                innerView.findViewById(R.id.messageComposerMultipleChoiceContainer)
                as LinearLayout
            choiceAdapter = MultiChoiceAdapter().setModel(model)
            val container = multipleChoices
            // The adapter's refresh rebuilds every row. It clears the container and inflates a
            // fresh view for each position, since no existing view is passed in.
            choiceAdapter?.setChangeListener { listAdapter ->
                container.removeAllViews()
                for (i in 0..listAdapter.count - 1)
                    container.addView(listAdapter.getView(i, /*existingView=*/null, container))
                }
            choiceAdapter?.setTouchListener { v: View, e: MotionEvent ->
                // Not consumed, so other touch handlers still run.
                false
            }
            // Tops the model up to the number of rows shown, plus one more. For example, 0 answers
            // with 2 rows shown adds 3, giving 3, and 3 answers with 3 rows adds 1, giving 4.
            // Focus then goes to the last row.
            innerView.findViewById<View>(R.id.messageComposerMultipleChoiceAdd)
                .setOnClickListener { v: View ->
                    val choices =
                        choiceAdapter?.count ?: 0
                    val answerCount = model?.getAnswerCount() ?: 0
                    val diff = choices - answerCount
                    for (i in 0 until diff + 1) { // one more by default
                        model?.addAnswer("")
                    }
                    choiceAdapter?.setFocusPosition((choiceAdapter?.count ?: 0) - 1)
                    choiceAdapter?.notifyDataSetChanged()
                }
        }
        multipleChoiceContainer = multipleChoices
        choiceAdapter?.notifyDataSetChanged()
    }

    private var multipleChoiceContainer: LinearLayout? = null
    private var choiceAdapter: MultiChoiceAdapter? = null

    /**
     * Feeds rows into a plain LinearLayout rather than a list view, with the model's answers as
     * its data.
     */
    private class MultiChoiceAdapter : BaseAdapter() {
        private var model: MessagesModel? = null

        fun setModel(m: MessagesModel?): MultiChoiceAdapter {
            this.model = m
            return this
        }
        fun getModel(): MessagesModel? { return model }

        override fun getCount(): Int {
            // Always shows at least two rows. With 0 or 1 answers it still returns 2, and the rows
            // past the stored answers read as empty through getItem.
            return max(model?.getAnswerCount() ?: 2, 2)
        }
        override fun getItem(position: Int): String {
            // Positions outside the stored answers, and null answers, give "".
            if (model != null && position >= 0 && position < model!!.getAnswerCount()) {
                val answer = model!!.getAnswer(position)
                if (answer != null) {
                    return answer
                }
            }
            return ""
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
        private var touchListener:
            (View, MotionEvent) -> /*consumed=*/Boolean =
                { _: View,
                  _: MotionEvent ->
                    /*consumed=*/false
                }
        fun setTouchListener(c: (View, MotionEvent)
        -> /*consumed=*/Boolean) {
            touchListener = c
        }
        private var changeListener: (ListAdapter) -> Unit = {}
        fun setChangeListener(d: (ListAdapter) -> Unit) {
            changeListener = d
        }
        /**
         * Does not call super, so registered observers are not notified. The only refresh path is
         * the change listener, which rebuilds the rows.
         */
        override fun notifyDataSetChanged() {
            changeListener.invoke(this)
        }

        private var focusPosition: Int? = null
        fun setFocusPosition(b: Int?) { focusPosition = b }

        @SuppressLint("ClickableViewAccessibility")
        override fun getView(
            position: Int,
            oldConvertView: View?,
            parent: ViewGroup
        ): View {
            val context = parent.context
            val convertView =
                oldConvertView
                ?: View.inflate(context, R.layout.message_composer_multi_choice_row, null)

            val choiceText = convertView.findViewById<EditText?>(R.id.messageComposerChoiceText)
            // The text watcher and touch forwarding are attached only to newly inflated rows. The
            // watcher is kept in the view's tag so a reused row can be given its new position.
            if (choiceText != null && oldConvertView == null) {

                var textWatcher =
                    ChoiceTextWatcher()
                choiceText.addTextChangedListener(textWatcher)
                choiceText.setTag(R.id.messageComposerChoiceText, textWatcher)
                choiceText.setOnTouchListener { v: View, e: MotionEvent ->
                    touchListener.invoke(v, e)
                }
            }

            if (choiceText != null) {
                // The hint numbers rows from 1, so position 0 gets answer number 1.
                choiceText.setHint(context.getLocalizedString(R.string.messageComposerAnswerFormat, position + 1))
            }

            val watcher =
                choiceText?.getTag(R.id.messageComposerChoiceText) as ChoiceTextWatcher?
            if (watcher != null) {
                watcher.setPosition(position)
            }
            choiceText?.setFocusable(true)
            val removeButton = convertView.findViewById<View>(R.id.messageComposerChoiceRemove)
            removeButton.setFocusable(false)
            // This runs after the watcher's position is set, so the watcher fires and writes the
            // same text back to the model at this position.
            choiceText?.setText(getItem(position))
            removeButton.setOnClickListener { v: View? ->
                // Removal only while there are at least two answers.
                if ((model?.getAnswerCount() ?: 0) >= 2) {
                    model?.removeAnswer(position)
                    this@MultiChoiceAdapter.notifyDataSetChanged()
                }
            }
            // Only the row set through setFocusPosition asks for focus. The position stays set, so
            // each rebuild focuses that row again.
            if (focusPosition!= null && focusPosition == position && choiceText != null) {
                choiceText.requestFocus()
            }
            return convertView
        }
        // Updates the answer at the row's position after its text changes.
        private inner class ChoiceTextWatcher: TextWatcher {
            /**
             * Defaults to 0 until getView assigns the row's position.
             */
            private var position: Int = 0

            fun setPosition(a: Int): ChoiceTextWatcher {
                position = a
                return this
            }

            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                val m = getModel()
                // Every edit is written straight into the model at the row's position, so the
                // model always holds the current text.
                m?.setAnswer(position, text)
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }
    }
}
