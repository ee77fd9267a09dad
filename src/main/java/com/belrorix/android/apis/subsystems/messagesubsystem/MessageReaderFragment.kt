/*
 * Shows one message from the messages subsystem and lets the user answer it with text, a multiple
 * choice, a photo or location. When the list mode is OUTBOX it also shows a two-tab report of
 * delivery counts. The chained setters supply the message, list mode and model before onCreateView
 * reads them, and setupView binds everything once per view. While a reply is still open, a refresh
 * timer posts to refreshSignal, whose observer rebinds the send button, expiration text, reply
 * field and choices. Sending validates the reply, hands it to MessagesModel on the IO dispatcher
 * and pops the screen on success.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import app.attachments.AttachmentPagerAdapter
import app.bitmap.BitmapUtils
import app.bitmap.isNotEmpty
import app.image.ImageLoader
import strings.ResourceStrings
import app.http.headers.ifNull
import timers.RefreshTimer
import time.Clock
import timeutils.TimeFormatter
import views.BooleanVisibility

import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.lockpattern.LockPatternModel
import com.belrorix.android.apis.model.transport.Downloader
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.TransactionRetcode
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.Message
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageKind
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageState
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessagesListMode
import com.belrorix.android.apis.subsystems.messagesubsystem.model.MessagesModel
import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.ui.screens.camera_subapp.CameraFragment
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.exceptions.CaughtException
import com.belrorix.android.apis.utils.threading.JMCoroutines
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.io.File
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Keeps its message, list mode and model in plain fields set through the setters, while the
 * ReadOnly flag comes from the fragment arguments.
 */
class MessageReaderFragment : CustomArgsFragment(), KoinComponent {
    private var choiceGroup: RadioGroup? = null
    private var replyEditText: EditText? = null
    private var message: Message? = null
    /**
     * Optional collaborator: with it null, the read status is not sent, a send counts as failed
     * and a photo upload gives no URL.
     */
    internal var messagesModel: MessagesModel? = null
    private var imageCache: ImageLoader? = null
    private var attachmentAdapter: AttachmentPagerAdapter? = null
    /**
     * Every attachment file this screen writes or opens; onDestroyView deletes each one and
     * ignores failures.
     */
    private val tempFiles = ArrayList<File>()
    /**
     * True when the arguments carry ReadOnly; it closes the reply through isReplyOpen and disables
     * the send button.
     */
    private var readOnly: Boolean = false
    /**
     * Built on the first getRefreshTimer call; onResume starts it, onPause stops it and
     * onDestroyView releases it.
     */
    private val refreshTimerLazy = lazy { RefreshTimer("Message refesh timer") }
    private var listMode: MessagesListMode? = null
    /**
     * Guards setupView so a view is bound only once; onDestroyView clears it so the next view is
     * bound again. refreshViews also does nothing until it is true.
     */
    private var viewSetUp: Boolean = false
    /**
     * Set the first time a photo URL is handed to Picasso and never cleared, so later refreshes
     * don't reload the photo.
     */
    private var photoRequested: Boolean = false
    /**
     * Set in onCreateView and never cleared; until then checkShouldShareLocation reports false.
     */
    private var viewCreated: Boolean = false
    private val tabs = DuetSwitcherTabs()
    private val lockPatternLazy = lazy { createLockPatternModel() }
    /**
     * The value is ignored: any post, true or false, makes the observer rebind the refreshable
     * views.
     */
    private val refreshSignal: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * True shows the photo spinner and false hides it; a null value also hides it.
     */
    private val photoLoading: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Fed by onKeyboardChange; the location and photo block is shown only while the latest value
     * is false.
     */
    private val keyboardVisible: MutableLiveData<Boolean> = MutableLiveData()
    private val notificationsWrapperLazy = inject<NotificationsWrapper>()

    companion object {
        // Returns the choice tagged on the checked radio button. It returns an empty
        // MultipleChoice when the group has no children, so such a question counts as answered in
        // validateReply. It returns null when there is no group, no button is checked or the tag
        // cast throws. Matching works on view ids: RadioGroup gives each added child without an id
        // a generated one, and checkedRadioButtonId is -1 when nothing is checked, which matches
        // no child.
        private fun findCheckedChoice(choiceGroup: RadioGroup?): Message.MultipleChoice? {
            if (choiceGroup == null) return null
            if (choiceGroup.childCount < 0) return null
            if (choiceGroup.childCount == 0) return Message.MultipleChoice()
            try {
                val checkedId: Int = choiceGroup.checkedRadioButtonId
                val length: Int = choiceGroup.childCount
                for (i in 0 until length) {
                    val c: View = choiceGroup.getChildAt(i)
                    if (c.id == checkedId) return c.tag as Message.MultipleChoice
                }
            } catch (ex: Exception) {
                return null
            }
            return null
        }
    }

    /**
     * The setters return this so they can be chained, as in
     * MessageReaderFragment().setMessage(m).setListMode(MessagesListMode.INBOX).setMessagesModel(model).
     * They must run before onCreateView, which reads the mode and the message.
     */
    fun setMessage(message: Message): MessageReaderFragment {
        this.message = message
        return this
    }

    fun setListMode(mode: MessagesListMode): MessageReaderFragment {
        this.listMode = mode
        return this
    }

    fun setMessagesModel(model: MessagesModel): MessageReaderFragment {
        this.messagesModel = model
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.viewCreated = true
        val contentView: View

        // OUTBOX screens wrap the core layout in a two-view switcher. Index 0 is the delivery
        // report and index 1 is the message itself, and the report tab starts selected.
        if (this.listMode == MessagesListMode.OUTBOX) {
            contentView = inflater.inflate(R.layout.switcher_tab_container, container, false)
            val switcherView: ViewSwitcher? = this.tabs.bindSwitcher(contentView)
            val reportView: View = inflater.inflate(R.layout.message_reader_report_view, switcherView, false)
            val coreView: View = inflater.inflate(R.layout.message_reader_core_layout, switcherView, false)
            this.bindSentCounts(reportView, this.message)
            this.tabs.addContentViews(reportView, coreView)
            this.tabs.updateTabs(true, contentView)
            val downloadButton: View = reportView.findViewById(R.id.messageReaderDownloadButton)
            // The download button opens the message's first attachment; -1 stands for a missing
            // message id and only appears in error texts.
            downloadButton.setOnClickListener(OnDownloadButton(contentView, this.message?.id ?: -1L))
        } else {
            contentView = inflater.inflate(R.layout.message_reader_core_layout, container, false)
        }

        val args: Bundle? = this.arguments
        // Read before setupView because isReplyOpen, which setupView calls, depends on it.
        this.readOnly = if (args != null) args.getBoolean("ReadOnly", false) else false
        this.setupView(contentView)
        // Observers are tied to the fragment's own lifecycle, which outlives its view. Each old
        // observer is therefore removed before a new one is added. Otherwise a recreated view
        // would stack observers that still touch the old contentView.
        this.refreshSignal.removeObservers(this)
        // Rebinding the reply controls here also re-registers the keyboard observer against the
        // current view.
        this.refreshSignal.observe(this) {
            this.refreshViews()
            this.bindReplyControls(contentView)
        }
        this.photoLoading.removeObservers(this)
        this.photoLoading.observe(this) {
            val spinner: ProgressBar = contentView.findViewById(R.id.messageReaderPhotoLoading)
            spinner.visibility = if (it != null) BooleanVisibility.toVisibility(it) else View.GONE
        }

        return contentView
    }

    /**
     * Tears down what setupView built: the WebView, attachment loader, avatar loader, cached reply
     * widgets and temp files, then releases the timer. Clearing viewSetUp, replyEditText and
     * choiceGroup lets the next onCreateView build them again for the new layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val view: View? = this.view
        if (view != null) {
            val webView: WebView? = view.findViewById(R.id.messageReaderMessageBody)
            webView?.destroy()
        }
        this.viewSetUp = false
        this.attachmentAdapter?.releaseLoader()
        this.imageCache?.shutdown()
        this.imageCache = null
        this.replyEditText = null
        this.choiceGroup = null
        for (f in this.tempFiles) {
            try {
                f.delete()
            } catch (ex: Exception) {
            }
        }
        this.getRefreshTimer().release()
    }

    override fun onKeyboardChange(isUp: Boolean) {
        // postValue lets this run from any thread; the observer set in bindReplyControls receives
        // the value on the main thread.
        this.keyboardVisible.postValue(isUp)
        super.onKeyboardChange(isUp)
    }

    override fun onPause() {
        super.onPause()
        this.getRefreshTimer().stop()
    }

    /**
     * Marks the message read only when the lock pattern is not holding the app locked. Posting
     * false makes the refresh observer rebind once right away. The timer is started only while a
     * reply can still be sent, and its callback posts true on each tick.
     */
    override fun onResume() {
        super.onResume()
        val model: LockPatternModel = this.getLockPatternModel()
        val context: FragmentActivity = this.activity ?: return

        if (!model.isLocked(context)) {
            this.markMessageRead()
        }
        this.refreshSignal.postValue(false)
        if (this.isReplyOpen()) {
            val timer: RefreshTimer = this.getRefreshTimer()
            timer.start({ this.refreshSignal.postValue(true) }, 10000L, 10000L)
        }
    }

    /**
     * Handler for the Cancel button of the no-viewer dialog; it does nothing, so the dialog just
     * closes.
     */
    private fun noOpDialogClick(dialog: DialogInterface, which: Int) {
    }

    private fun launchMarketSearch(query: String?) {
        val builder: Uri.Builder = Uri.parse("market://search").buildUpon().appendQueryParameter("q", query)
        val querySearchUri: Uri = builder.build()
        try {
            val intent: Intent = Intent("android.intent.action.VIEW").setFlags(268435456).setData(querySearchUri)
            this.startActivity(intent)
        } catch (ex: Exception) {
            Toast.makeText(this.activity, R.string.noAppToOpenThisFile, 0).show()
        }
    }

    /**
     * Opens an attachment in an outside viewer. The extension is the text after the last dot,
     * because ".*" is greedy: "report.v2.pdf" gives "pdf". A name without a dot gives an empty
     * extension for the MIME lookup.
     */
    private fun launchViewer(att: Message.Attachment) {
        var ext: String? = null
        val activity: FragmentActivity = this.activity ?: return
        val filename: String = att.fileName ?: return
        val matcher: Matcher = Pattern.compile(".*\\.(\\w+)").matcher(filename)
        if (matcher.matches()) ext = matcher.group(1)
        if (ext == null) ext = ""
        val mimeType: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.lowercase(Locale.getDefault()))
        // Must match the FileProvider authority declared for attachments, or getUriForFile throws.
        val fileAuthority: String = "${activity.applicationContext?.packageName}.attachprovider"
        val attachDir: File = File(activity.cacheDir, "attach")
        attachDir.mkdirs()
        val attachFile: File = File(attachDir, filename)
        // Names such as "../prefs.xml" resolve outside cache/attach and are dropped here, before
        // any file is written or opened.
        if (!this.isInsideDir(attachDir, attachFile)) return
        // Registered before the file exists, so onDestroyView deletes it whether or not the
        // download succeeds.
        this.tempFiles.add(attachFile)
        // A file already in the cache from an earlier open is reused without downloading it again.
        if (attachFile.exists()) {
            // FLAG_ACTIVITY_NEW_TASK | FLAG_GRANT_READ_URI_PERMISSION
            val intent: Intent = Intent().setAction("android.intent.action.VIEW").setDataAndType(FileProvider.getUriForFile(activity, fileAuthority, attachFile), mimeType).setFlags(268435457)
            this.startActivity(intent)
        } else {
            this.busy(true)
            val fileUrl: String = att.fileUrl ?: return
            launchUI {
                // The download blocks, so it runs through JMCoroutines.withBlocking while the
                // spinner is shown.
                val ok: Boolean = JMCoroutines.withBlocking { Downloader().download(fileUrl, attachFile) }
                // The fragment may have been removed during the download, and startActivity on a
                // detached fragment throws.
                if (!this@MessageReaderFragment.isAdded) return@launchUI
                this@MessageReaderFragment.busy(false)
                // On success the local copy is opened with read permission; on failure the viewer
                // gets the remote URL instead.
                val actualViewer: Intent = if (ok) {
                    Intent()
                        .setAction("android.intent.action.VIEW")
                        .setDataAndType(FileProvider.getUriForFile(activity, fileAuthority, attachFile), mimeType)
                        .setFlags(268435457)
                } else {
                    Intent()
                        .setAction("android.intent.action.VIEW")
                        .setDataAndType(Uri.parse(att.fileUrl), mimeType)
                        .setFlags(268435456)
                }
                this@MessageReaderFragment.startActivity(actualViewer)
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks. The separator suffix keeps
     * sibling folders out. With dir /cache/attach, the file /cache/attach/a.pdf passes, while
     * /cache/attachments/a.pdf and /cache/attach itself fail.
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        val basePath: String = dir.canonicalPath
        val targetPath: String = file.canonicalPath
        return targetPath.startsWith(basePath + File.separator)
    }

    private fun createLockPatternModel(): LockPatternModel {
        return LockPatternModel.getInstance()
    }

    /**
     * Reports MESSAGE_READ only for received messages, and only when that state is newer than the
     * current one, so reopening a read message sends nothing. On success the message's
     * notification is cancelled. Any failure, including a missing model, becomes an exception and
     * is dropped, leaving the notification in place.
     */
    private fun markMessageRead() {
        val context: FragmentActivity = this.activity ?: return
        val currentMessage: Message = this.message ?: return
        if (this.listMode == MessagesListMode.OUTBOX) return
        if (this.messagesModel?.isNewerState(currentMessage, MessageState.MESSAGE_READ, false) == true) {
            lifecycleScope.launch(Dispatchers.Main) {
                try {
                    val retcode: TransactionRetcode<String> = this@MessageReaderFragment.messagesModel?.sendStatusOnly(context, currentMessage, MessageState.MESSAGE_READ, null)
                        ?: HttpRetcode(NullPointerException("No model"))
                    // A failed transaction is rethrown so the notification is cancelled only after
                    // the status send has succeeded.
                    retcode.exception?.let { throw CaughtException(it) }
                    this@MessageReaderFragment.getNotificationsWrapper().cancelMessage(currentMessage.id)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Click target for the attachment carousel; every exception from opening a viewer is swallowed
     * so that one attachment can't end the screen.
     */
    internal fun launchViewerSafely(att: Message.Attachment) {
        try {
            this.launchViewer(att)
        } catch (ex: Exception) {
        }
    }

    /**
     * Location is offered only when a view exists, the reply is still open, the screen isn't read
     * only, and the message is a location check or asks for location.
     */
    private fun checkShouldShareLocation(): Boolean {
        return this.viewCreated && this.isReplyOpen() && !this.readOnly &&
            (this.message?.kind == MessageKind.LOCATION_CHECK || this.message?.requestLocation == true)
    }

    private fun clearPadding(v: View) {
        v.setPadding(0, 0, 0, 0)
    }

    /**
     * Counts responses by state into an array indexed by MessageState ordinal, then shows four of
     * those counts. For example, responses in states MESSAGE_SENT, MESSAGE_READ and MESSAGE_READ
     * show 1 pending, 0 received, 2 read and 0 replied. A null message or response list shows
     * zeros.
     */
    private fun bindSentCounts(parentView: View, message: Message?) {
        val pendingText: TextView? = parentView.findViewById(R.id.messageSentPendingCount)
        val receivedText: TextView? = parentView.findViewById(R.id.messageSentReceivedCount)
        val readText: TextView? = parentView.findViewById(R.id.messageSentOpenedCount)
        val repliedText: TextView? = parentView.findViewById(R.id.messageSentAnsweredCount)
        val counts: IntArray = IntArray(MessageState.values().size)
        counts.fill(0)
        val responses = message?.responses
        if (responses != null) {
            for (r in responses) {
                val i: Int = r.getState().ordinal
                counts[i]++
            }
        }
        pendingText?.text = counts[MessageState.MESSAGE_SENT.ordinal].toString()
        receivedText?.text = counts[MessageState.MESSAGE_RECEIVED.ordinal].toString()
        readText?.text = counts[MessageState.MESSAGE_READ.ordinal].toString()
        repliedText?.text = counts[MessageState.USER_REPLIED.ordinal].toString()
    }

    /**
     * Picks one of three texts from the milliseconds left until validityTimeStampMs. From 1 to
     * 86,400,000 ms it shows the formatted remaining time; for example, 5,400,000 ms is passed on
     * as 5,400 seconds. At zero or below it shows the expired text. Above that range the text is
     * empty and the view is hidden.
     */
    private fun bindExpiration(mainView: View) {
        val context: Context = mainView.context
        val expirationText: TextView = mainView.findViewById(R.id.messageReaderExpirationText)
        val expires: Long = Clock.millisUntil(this.message?.validityTimeStampMs ?: 0L)
        val expirationStr: CharSequence = if (1L <= expires && expires < 86400001L) {
            val text: CharSequence = TimeFormatter.formatRemaining(context, expires / 1000L, ResourceStrings.getText(context, R.string.message_expired))
            ResourceStrings.getFragmentFormattedText(this, R.string.responseRequiredInX, text)
        } else if (expires <= 0L) {
            ResourceStrings.getFragmentText(this, R.string.message_expired)
        } else {
            ""
        }
        expirationText.text = expirationStr
        expirationText.visibility = if (expirationStr.length > 0) View.VISIBLE else View.GONE
    }

    /**
     * Called from setupView and on each refresh. It loads the user's reply photo once. It then
     * sets the visibility of the photo, caption, location text and checkbox from whether a photo
     * or location is wanted and whether the reply is open.
     */
    private fun bindReplyControls(mainView: View) {
        val hasPhotoRequest: Boolean = this.message?.requestPhoto == true
        val shouldShareLocation: Boolean = this.checkShouldShareLocation()

        val photoImageView: ImageView = mainView.findViewById(R.id.messageReaderPhotoAttach)
        val message: Message? = this.message
        if (message != null) {
            val photoUrlParam: String? = this.getPhotoUrl(message)
            // A blank URL is treated like a missing one, so no load starts and photoRequested
            // stays false for a later call.
            val photoUrl: String? = if (photoUrlParam != null && photoUrlParam.isBlank()) null else photoUrlParam

            // Both Picasso callbacks hide the spinner, so a failed load doesn't leave it spinning.
            if (photoUrl != null && !this.photoRequested) {
                this.photoRequested = true
                this.clearPadding(photoImageView)
                this.photoLoading.postValue(true)
                Picasso.get().load(photoUrl).into(photoImageView, object : Callback {
                    override fun onError(e: Exception) {
                        this@MessageReaderFragment.photoLoading.postValue(false)
                    }

                    override fun onSuccess() {
                        this@MessageReaderFragment.photoLoading.postValue(false)
                    }
                })
            }
        }
        photoImageView.visibility = BooleanVisibility.toVisibility(hasPhotoRequest)
        photoImageView.isEnabled = this.isReplyOpen()

        val locationTextView: TextView = mainView.findViewById(R.id.messageReaderLocationExplanationText)
        // When both apply, the location explanation gives way to the photo request.
        locationTextView.visibility = BooleanVisibility.toVisibility(shouldShareLocation && !hasPhotoRequest)

        val shotTextView: TextView = mainView.findViewById(R.id.messageReaderAddPhotoCaption)
        shotTextView.visibility = BooleanVisibility.toVisibility(hasPhotoRequest && this.isReplyOpen())

        val locationCheckbox: CheckBox = mainView.findViewById(R.id.messageReaderLocationShareCheckbox)
        locationCheckbox.visibility = BooleanVisibility.toVisibility(shouldShareLocation)
        // Replaced on every call, so only one observer acts, with the latest flags and view.
        this.keyboardVisible.removeObservers(this)
        this.keyboardVisible.observe(this) { this.updateLocationBlock(mainView, hasPhotoRequest, shouldShareLocation, it) }

        val shareCheckbox: CheckBox = mainView.findViewById(R.id.messageReaderLocationShareCheckbox)
        // When the profile forbids refusing location, the box is forced checked and disabled, so
        // OnSendClicked shares location whenever it applies.
        val privPrefs: PermissionProfileResolver = PermissionProfileResolver()
        val enableCheckBox: Boolean = privPrefs.isAllowedToRefuseLocationOnMessages()
        if (!enableCheckBox) {
            shareCheckbox.isChecked = true
        }
        shareCheckbox.isEnabled = enableCheckBox
    }

    /**
     * Shows the location and photo block only while the keyboard is known to be down and something
     * in the block applies; true or null hides it.
     */
    private fun updateLocationBlock(mainView: View, hasPhotoRequest: Boolean, shouldShareLocation: Boolean, keyboardUp: Boolean?) {
        val block: ConstraintLayout = mainView.findViewById(R.id.messageReaderLocationAndPhotoReplyBlock)
        block.visibility = BooleanVisibility.toVisibility(keyboardUp == false && (hasPhotoRequest || shouldShareLocation))
    }

    /**
     * Works in one direction only. While the reply is closed, the button ignores clicks, consumes
     * all touches and turns grey, and nothing here undoes that.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun styleDisabledChoice(context: Context, choice: AppCompatRadioButton) {
        if (!this.isReplyOpen()) {
            choice.isClickable = false
            choice.setOnTouchListener { _, _ -> true }
            choice.setTextColor(ContextCompat.getColor(context, R.color.brownish_grey))
        }
    }

    /**
     * Finds and caches the reply field on the first call, then sets its enabled state, text and
     * visibility. The cached field lets refreshViews call this again without a lookup.
     */
    private fun bindTextReply(mainView: View?) {
        val context: Activity = this.activity ?: return
        if (mainView == null) return

        var replyEditText: EditText? = this.replyEditText
        if (replyEditText == null) {
            replyEditText = mainView.findViewById(R.id.messageReaderEditText)
            this.replyEditText = replyEditText
            // First-time visibility for INBOX; for open-ended questions the branch below sets it
            // again.
            if (this.listMode == MessagesListMode.INBOX && replyEditText != null) {
                val currentText: String? = replyEditText.text?.toString()
                replyEditText.visibility = BooleanVisibility.toVisibility((currentText == null || currentText.isEmpty()) && !this.isReplyOpen())
            }
            if (this.listMode == MessagesListMode.OUTBOX) {
                val outboxEditText: EditText? = this.replyEditText
                if (outboxEditText != null) outboxEditText.visibility = View.INVISIBLE
            }
        }

        // Outbox messages and closed inbox replies show the field greyed out and uneditable.
        if (this.listMode == MessagesListMode.OUTBOX || (this.listMode == MessagesListMode.INBOX && !this.isReplyOpen())) {
            this.replyEditText?.isEnabled = false
            this.replyEditText?.setTextColor(ContextCompat.getColor(context, R.color.brownish_grey))
        }

        if (this.message?.kind == MessageKind.OPEN_ENDED_QUESTION) {
            val response: Message.Response = this.message?.currentResponse ?: Message.Response()

            // Only an answer already stored is copied into the field; a blank stored answer leaves
            // the current text alone.
            if (response.isPersisted) {
                val answerText: String? = response.answerText
                if (answerText != null && !answerText.isBlank()) {
                    this.replyEditText?.setText(response.answerText)
                }
            }
            val answerStr: String? = this.replyEditText?.text?.toString()
            // The field is shown when it holds text, such as a stored answer on a closed message,
            // or when the user can still type. An empty field on a closed message is hidden.
            var showEditText: Boolean = answerStr != null && answerStr.length > 0
            if (!showEditText && this.isReplyOpen()) showEditText = true
            this.replyEditText?.visibility = if (showEditText) View.VISIBLE else View.GONE
            if (showEditText) {
                // adjustResize | stateVisible
                context.window.setSoftInputMode(20)
            }
        } else {
            this.replyEditText?.visibility = View.GONE
        }
    }

    /**
     * Creates the RadioGroup once and appends it to the content container, then adds one button
     * per choice. Each button's tag holds its MultipleChoice, which findCheckedChoice reads back
     * on send.
     */
    private fun bindMultipleChoices(mainView: View) {
        val context: Context = mainView.context
        if (this.choiceGroup == null) {
            this.choiceGroup = RadioGroup(context)
            val container: LinearLayout = mainView.findViewById(R.id.messageReaderContent)
            container.addView(this.choiceGroup)
        }
        val response: Message.Response = this.message?.currentResponse ?: Message.Response()
        // -1 means no stored answer; the selectedId >= 0 check below then leaves every button
        // unchecked.
        val selectedId: Long = if (response.isPersisted) response.answerId else -1L

        val choices: ArrayList<Message.MultipleChoice> = this.message?.multipleChoices ?: ArrayList()

        for (ch in choices) {
            val btn: AppCompatRadioButton = AppCompatRadioButton(context)
            this.choiceGroup?.addView(btn)
            btn.text = ch.answerText
            btn.tag = ch
            this.styleDisabledChoice(context, btn)
            // For example, a stored answerId of 3 checks the button whose choice has answerId 3.
            if (ch.answerId.toLong() == selectedId && selectedId >= 0L) {
                btn.isChecked = true
            }
        }
    }

    /**
     * Plain messages get an OK label. The click handler is set only when the reply is editable.
     * Otherwise every child of the send block is made invisible, which keeps its layout space.
     */
    private fun bindSendButton(mainView: View?, isEditable: Boolean) {
        if (mainView == null) return
        val sendButton: View = mainView.findViewById(R.id.messageReaderSendButton)
        if (sendButton is TextView && this.message?.kind == MessageKind.MESSAGE) {
            sendButton.text = ResourceStrings.getFragmentText(this, android.R.string.ok)
        }
        // Read-only screens keep the button but disable it.
        sendButton.isEnabled = !this.readOnly

        val block: ViewGroup = mainView.findViewById(R.id.messageReaderSendBlock)
        if (isEditable) {
            sendButton.setOnClickListener(OnSendClicked(mainView))
        } else {
            val childCount: Int = block.childCount
            for (i in 0 until childCount) {
                block.getChildAt(i).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Binds the whole screen once per view: attachments, sender name, time, expiration, urgency,
     * avatar, title, body, reply widgets and send button. isReplyOpen is read once at the start,
     * and the send button is bound with that value.
     */
    private fun setupView(mainContentView: View?) {
        val context: FragmentActivity = this.activity ?: return
        if (mainContentView == null) return

        val masterContext: Context? = mainContentView.context
        if (masterContext != null && !this.viewSetUp) {
            val isReplyOpen: Boolean = this.isReplyOpen()
            if (!isReplyOpen) {
                mainContentView.isEnabled = false
            }
            this.viewSetUp = true

            // Avatar loader; onDestroyView shuts it down and clears it.
            this.imageCache = ImageLoader(context, 102400)

            val photosCarousel: ViewPager = mainContentView.findViewById(R.id.messageReaderAttachmentCarousel)
            val currentMessage: Message? = this.message
            val attachments: Collection<Message.Attachment>? = currentMessage?.attachments
            if (currentMessage != null && attachments != null && !attachments.isEmpty()) {
                photosCarousel.visibility = View.VISIBLE
                val adapter: AttachmentPagerAdapter = AttachmentPagerAdapter()
                adapter.attachMessage(mainContentView.context, currentMessage)
                // The adapter calls launchViewerSafely with the tapped attachment.
                adapter.setOnItemClick(::launchViewerSafely)

                attachmentAdapter = adapter
                photosCarousel.adapter = adapter
            } else {
                photosCarousel.visibility = View.GONE
            }

            val nameTextView: TextView = mainContentView.findViewById(R.id.messageReaderComposerName)
            val creatorFormat: Int = R.string.fromXFormat
            val creatorName: String? = currentMessage?.creatorDisplayName
            nameTextView.text = ResourceStrings.getFormattedText(masterContext, creatorFormat, creatorName ?: "")

            val timeTextView: TextView = mainContentView.findViewById(R.id.messageReaderTimeComposed)
            timeTextView.text = TimeFormatter.formatTimestamp(masterContext, currentMessage?.messageTimeStampMs ?: -1L)

            this.bindExpiration(mainContentView)

            val urgentEl: View = mainContentView.findViewById(R.id.messageReaderUrgencyIndicator)
            // Hidden only for a known message with priority 0; a missing message shows the
            // indicator.
            urgentEl.visibility = if (currentMessage != null && currentMessage.priority == 0) View.GONE else View.VISIBLE

            // The callback checks isAdded because it can arrive after the fragment is gone. A
            // missing bitmap falls back to the bundled contact icon, which is cropped to a circle
            // of the avatar diameter.
            this.imageCache?.load(currentMessage?.creatorPictureUrl) { _, bitmap ->
                if (this.isAdded) {
                    val avatarSource: Bitmap = bitmap
                        ?: BitmapFactory.decodeResource(this.resources, R.drawable.ic_message_contact_person)
                    val avatar: Bitmap = BitmapUtils.createCircularAvatar(avatarSource, 0, this.resources.getDimension(R.dimen.messageContactAvatarDiameter).toInt(), 0, 0)
                    val imageView: ImageView = mainContentView.findViewById(R.id.messageReaderComposerAvatar)
                    imageView.setImageBitmap(avatar)
                }
            }
            if (currentMessage != null) {
                val header: String? = currentMessage.header
                if (header != null) {
                    val messageNameView: TextView = mainContentView.findViewById(R.id.messageReaderMessageTitle)
                    messageNameView.text = header
                }
            }

            val messageBodyView: WebView = mainContentView.findViewById(R.id.messageReaderMessageBody)
            val page: WebViewClient = object : WebViewClient() {

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    val retval: Boolean = if (url != null) Regex("\\w+://.*").matches(url) else false
                    if (retval && view != null) {
                        val webContext: Context? = view.context
                        webContext?.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                    }
                    return retval
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    this@MessageReaderFragment.lifecycleScope.launch(Dispatchers.Main) {
                        messageBodyView.setBackgroundColor(0)
                    }
                }
            }

            messageBodyView.webViewClient = page
            val html: String? = currentMessage?.messageHtml
            // '#' is escaped as %23 because loadData treats the data as URL content, where '#'
            // would start a fragment and drop the rest of the page.
            messageBodyView.loadData(
                ifNull(html, currentMessage?.message ?: "").replace("#", "%23"),
                "text/html; charset=utf-8",
                "UTF-8")

            val kind: MessageKind? = currentMessage?.kind
            // Only the two question kinds get answer widgets; other kinds show just the body.
            when (kind) {
                MessageKind.MULTIPLE_CHOICE_QUESTION -> bindMultipleChoices(mainContentView)
                MessageKind.OPEN_ENDED_QUESTION -> bindTextReply(mainContentView)
                else -> {}
            }

            val attachButton: ImageView = mainContentView.findViewById(R.id.messageReaderPhotoAttach)
            // attachPhoto suspends until the camera screen closes, so it runs inside a UI
            // coroutine.
            attachButton.setOnClickListener { launchUI { this@MessageReaderFragment.attachPhoto(mainContentView) } }

            this.bindReplyControls(mainContentView)
            this.bindSendButton(mainContentView, isReplyOpen)

            // Starts a location readout without sending it, and only when the reply will offer
            // location.
            if (this.checkShouldShareLocation()) {
                LocationFacade.get(masterContext).triggerLocationReadoutWithoutSending()
            }
        }
    }

    /**
     * Opens the camera as a child fragment and waits for its result. It then shows the photo,
     * uploads it and stores the returned URL on the message. The file name joins the user id and
     * message id, so user 42 and message 7 give "42_7" in the cache dir, and retaking a photo for
     * the same message reuses that file.
     */
    internal suspend fun attachPhoto(v: View) {
        val file: String = "${ConfigurationStore.getInstance().userId}_${this.message?.id ?: 0L}"
        // The quit listener resumes the coroutine with the photo file; a null result ends
        // attachPhoto with nothing changed.
        val temp: File = suspendCoroutine<File?> { cont ->
            val profile: CameraFragment = CameraFragment()
                .withOutputFile(File(requireContext().cacheDir, file))
                .withCameraFacing(CameraFragment.CameraFacing.Front)
                .withFrameGuide(CameraFragment.FrameGuideSpec(1.0f, 10.0f, 0.75f))
                .withOnQuitListener { photo, _ -> cont.resume(photo) }

            val tx = childFragmentManager.beginTransaction()
            tx.add(R.id.messageReaderFragmentParentView, profile, "Camera")
            tx.addToBackStack("Camera")
            tx.commit()
        } ?: return
        // The cache entry is dropped first because a retake writes the same file name, and Picasso
        // would otherwise return the earlier bitmap.
        val realPhoto: Bitmap? = JMCoroutines.withBlocking {
            val picasso: Picasso = Picasso.get()
            picasso.invalidate(temp)
            picasso.load(temp).get()
        }
        if (realPhoto == null) return
        if (!realPhoto.isNotEmpty()) return
        val imageView: ImageView = v.findViewById(R.id.messageReaderPhotoAttach)
        clearPadding(imageView)
        // The local shot is shown at once, before the upload starts.
        imageView.setBackgroundColor(-65536)
        imageView.setImageBitmap(realPhoto)
        val model: MessagesModel? = this.messagesModel
        val url: String? = model?.uploadPhoto(temp, file)
        if (url == null) {
            Toast.makeText(this.activity, R.string.messageReaderAddPhotoFailed, Toast.LENGTH_LONG).show()
            return
        }
        // Storing the URL satisfies the photo check in validateReply and makes getPhotoUrl return
        // it.
        this.message?.userPhotoUrl = url
        // The uploaded copy replaces the preview only if it loads and isn't empty; otherwise the
        // local preview stays.
        val uploadedPhoto: Bitmap? = JMCoroutines.withBlocking {
            val picasso: Picasso = Picasso.get()
            picasso.invalidate(url)
            picasso.load(url).get()
        }
        if (uploadedPhoto != null && uploadedPhoto.isNotEmpty()) {
            imageView.setImageBitmap(uploadedPhoto)
        }
    }

    /**
     * Runs its checks in order; the first failure flashes the related view, shows a toast and
     * returns false. The checks are blank open-ended text, then no checked choice for a
     * multiple-choice question, then a missing photo when one is requested. For example, an
     * open-ended reply with text on a message that wants a photo still fails until userPhotoUrl is
     * set.
     */
    private fun validateReply(message: Message?, choiceGroup: RadioGroup?, replyEditText: EditText?): Boolean {
        var retval: Boolean = false
        if (message == null) return false
        if (message.kind == MessageKind.OPEN_ENDED_QUESTION) {
            val replyStr: String? = replyEditText?.text?.toString()
            val blank: Boolean = replyStr == null || replyStr.isEmpty()
            if (blank) {
                this.shakeView(replyEditText)
                Toast.makeText(this.activity, R.string.missingAnswerForOpenEndedQuestion, Toast.LENGTH_LONG).show()
                return retval
            }
        }
        if (message.kind == MessageKind.MULTIPLE_CHOICE_QUESTION && findCheckedChoice(choiceGroup) == null) {
            this.shakeView(choiceGroup)
            Toast.makeText(this.activity, R.string.missingAnswerForMultipleChoiceQuestion, Toast.LENGTH_LONG).show()
        } else {
            if (message.requestPhoto) {
                val userPhotoUrl: String? = message.userPhotoUrl
                if (userPhotoUrl == null || userPhotoUrl.isBlank()) {
                    val view: View? = this.view
                    val container: ConstraintLayout? = view?.findViewById(R.id.messageReaderLocationAndPhotoReplyBlock)
                    this.shakeView(container)
                    Toast.makeText(this.activity, R.string.messageReplyMissingPhoto, Toast.LENGTH_LONG).show()
                    return retval
                }
            }
            retval = true
        }
        return retval
    }

    /**
     * Flashes the view rather than moving it. Its background fades from a light red at alpha 255
     * to alpha 0 over 1000 ms, and stays fully transparent afterwards, replacing any background it
     * had. With a null view every update does nothing.
     */
    private fun shakeView(v: View?) {
        val timedValue: ValueAnimator = ValueAnimator.ofInt(255, 0)
        timedValue.duration = 1000L
        timedValue.addUpdateListener { updateFlashColor(v, it) }
        timedValue.start()
    }

    private fun updateFlashColor(v: View?, updatedAnimation: ValueAnimator) {
        if (v != null) {
            val colorUpdated: Int = updatedAnimation.animatedValue as Int
            v.setBackgroundColor(Color.argb(colorUpdated, 255, 100, 100))
        }
    }

    /**
     * Runs on the main dispatcher and checks isAdded, so it does nothing once the fragment is
     * gone. A non-empty subject is shown as a toast first.
     */
    internal fun closeScreen(messageSubject: String?) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (!this@MessageReaderFragment.isAdded) return@launch
            if (!messageSubject.isNullOrEmpty()) {
                Toast.makeText(this@MessageReaderFragment.activity, messageSubject, Toast.LENGTH_LONG).show()
            }
            // The reader stands in the main screen's back stack: closing it is popping it, not finishing the app.
            this@MessageReaderFragment.parentFragmentManager.popBackStack()
        }
    }

    /**
     * Returns the first response belonging to the configured user, or null if there is none.
     */
    private fun findUserRecipient(msg: Message): Message.Response? {
        val userId: Long = ConfigurationStore.getInstance().userId
        for (r in msg.responses) {
            if (r.mobileUserId == userId) {
                return r
            }
        }
        return null
    }

    private fun getLockPatternModel(): LockPatternModel {
        return this.lockPatternLazy.value
    }

    private fun getRefreshTimer(): RefreshTimer {
        return this.refreshTimerLazy.value
    }

    /**
     * The message's own userPhotoUrl comes first; the user's response photo is used only when that
     * is null. A blank URL is not null, so it is returned as is, and bindReplyControls treats it
     * as no photo.
     */
    private fun getPhotoUrl(message: Message): String? {
        var photoUrl: String? = message.userPhotoUrl
        if (photoUrl == null) {
            val recip: Message.Response? = findUserRecipient(message)
            photoUrl = if (recip != null) recip.userPhotoUrl else null
        }
        return photoUrl
    }

    /**
     * A reply is open only when all of these hold: the screen is not read only, a current response
     * exists in a state before USER_REPLIED, and the validity timestamp is still in the future.
     * For example, a message answered earlier is closed, as is one whose validity ended a second
     * ago.
     */
    private fun isReplyOpen(): Boolean {
        if (this.readOnly) return false
        val state: MessageState? = this.message?.currentResponse?.getState()
        val beforeAnswer: Boolean = if (state != null) state.isBeforeUserReplied() else false
        if (!beforeAnswer) return false
        val expTime: Long = this.message?.validityTimeStampMs ?: 0L
        return Clock.millisUntil(expTime) > 0L
    }

    /**
     * Returns the launch exception instead of throwing it. If the launch fails and no activity
     * handles the intent, an error dialog offers a store search for the MIME type and null is
     * returned. If a handler exists, the exception is returned for the caller to handle.
     */
    private fun startViewerIntent(uri: Uri?, mime: String?): Exception? {
        val masterContext: Context = this.activity
            ?: return CaughtException("MessageReaderActivity is null, can't launchAppForMime")
        val intent: Intent = Intent().setAction("android.intent.action.VIEW").setDataAndType(uri, mime).setFlags(268435457)
        var retval: Exception? = null
        try {
            this.startActivity(intent)
        } catch (iex: Exception) {
            if (masterContext.packageManager.queryIntentActivities(intent, 0).size <= 0) {
                com.sydalio.android.ViewHooks.setNegativeButtonDialog(
                    com.sydalio.android.ViewHooks.setPositiveButtonDialog(
                        com.sydalio.android.ViewHooks.setMessageDialog(
                            com.sydalio.android.ViewHooks.setTitleOnDialog(AlertDialog.Builder(masterContext), R.string.error),
                            R.string.noAppToOpenThisFile),
                        R.string.install,
                        { dialog, which -> this.onInstallClicked(mime, dialog, which) }),
                    android.R.string.cancel,
                    { dialog, which -> this.noOpDialogClick(dialog, which) }).show()
            } else {
                retval = iex
            }
        }
        return retval
    }

    private fun onInstallClicked(mime: String?, dialog: DialogInterface, which: Int) {
        this.launchMarketSearch(mime)
    }

    /**
     * Periodic rebind driven by refreshSignal. It does nothing until setupView has run or while
     * the fragment isn't visible, and an IllegalStateException from any binder is dropped.
     */
    private fun refreshViews() {
        val mainView: View = this.view ?: return
        if (!this.isVisible || !this.viewSetUp) return
        try {
            this.bindSendButton(mainView, this.isReplyOpen())
            // replyEditText is set only by bindTextReply, so only a screen with a text reply is
            // rebound here.
            if (this.replyEditText != null) {
                this.bindTextReply(mainView)
            }
            this.bindExpiration(mainView)
            val group: RadioGroup? = this.choiceGroup
            if (group != null) {
                val options: List<View>? = BooleanVisibility.children(group)
                if (options != null) {
                    for (optionView in options) {
                        if (optionView is AppCompatRadioButton) {
                            // Restyles each choice so the buttons turn grey and inert once the
                            // reply closes.
                            this.styleDisabledChoice(optionView.context, optionView)
                        }
                    }
                }
            }
        } catch (ise: IllegalStateException) {
        }
    }

    /**
     * Does nothing when there is no view or the fragment isn't visible, so a late call after
     * leaving the screen changes nothing.
     */
    internal fun busy(isBusy: Boolean) {
        val mainView: View? = this.view
        if (mainView != null && this.isVisible) {
            val spinner: ProgressBar = mainView.findViewById(R.id.messageReaderSpinner)
            spinner.isIndeterminate = isBusy
            spinner.visibility = if (isBusy) View.VISIBLE else View.GONE
        }
    }

    private fun getNotificationsWrapper(): NotificationsWrapper {
        return this.notificationsWrapperLazy.value
    }

    /**
     * Click handler for the report tab's download button. It downloads the first attachment into
     * cache/attach and opens it through the FileProvider. Any failure along the way is thrown,
     * caught and dropped, and the finally block always clears the busy state.
     */
    inner class OnDownloadButton(internal val masterView: View, internal val messageId: Long) : View.OnClickListener {

        override fun onClick(v: View) {
            this.showBusy(v, true)
            this@MessageReaderFragment.lifecycleScope.launch(Dispatchers.Main) {
                try {
                    val context: FragmentActivity = this@MessageReaderFragment.activity
                        ?: throw CaughtException("MessageReaderActivity is null, can't download file")
                    val attachment: Message.Attachment = this@MessageReaderFragment.message?.attachments?.firstOrNull()
                        ?: throw CaughtException("Null attachment for $messageId")
                    val fileName: String = attachment.fileName ?: throw NullPointerException("Null download file")
                    val fileUrl: String = attachment.fileUrl ?: throw NullPointerException("Null download file")
                    val attachDir: File = File(context.cacheDir, "attach")
                    attachDir.mkdirs()
                    val downloaded: File = File(attachDir, fileName)
                    // The same path check as in launchViewer, so a file name containing ".." can't
                    // write outside cache/attach.
                    if (!this@MessageReaderFragment.isInsideDir(attachDir, downloaded)) {
                        throw CaughtException("Invalid download file name for $messageId")
                    }
                    this@MessageReaderFragment.tempFiles.add(downloaded)
                    val ok: Boolean = JMCoroutines.withBlocking { Downloader().download(fileUrl, downloaded) }
                    if (!ok) throw NullPointerException("Null download file")
                    val uri: Uri = FileProvider.getUriForFile(context, context.packageName + ".attachprovider", downloaded)
                    val mime: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(downloaded.extension.lowercase(Locale.getDefault()))
                    this@OnDownloadButton.launchViewer(uri, mime)
                } catch (ex: Exception) {
                } finally {
                    this@OnDownloadButton.showBusy(v, false)
                }
            }
        }

        /**
         * Posts to the main dispatcher, so it may be called from any thread. The button stays
         * disabled while busy, which blocks a second download.
         */
        internal fun showBusy(v: View, isBusy: Boolean) {
            this@MessageReaderFragment.lifecycleScope.launch(Dispatchers.Main) {
                v.isEnabled = !isBusy
                this@MessageReaderFragment.busy(isBusy)
            }
        }

        /**
         * Turns the exception returned by startViewerIntent into a throw, so the catch in onClick
         * ends the attempt.
         */
        internal fun launchViewer(uri: Uri?, mime: String?) {
            val launchEx: Exception? = this@MessageReaderFragment.startViewerIntent(uri, mime)
            if (launchEx != null) throw CaughtException(launchEx)
        }
    }

    /**
     * Sends the user's answer. The button is disabled during the send; on success the screen
     * closes, and otherwise the button is enabled again.
     */
    inner class OnSendClicked(private val masterView: View) : View.OnClickListener {
        override fun onClick(v: View) {
            // Posted before validation, so the views rebind even when the reply is rejected.
            this@MessageReaderFragment.refreshSignal.postValue(true)
            if (!this@MessageReaderFragment.validateReply(this@MessageReaderFragment.message, this@MessageReaderFragment.choiceGroup, this@MessageReaderFragment.replyEditText)) {
                return
            }
            this@MessageReaderFragment.busy(true)
            val context: Context = v.context
            // Location is shared only when it applies to this message and the checkbox is ticked.
            val shareLocation: Boolean = this@MessageReaderFragment.checkShouldShareLocation() &&
                masterView.findViewById<CheckBox>(R.id.messageReaderLocationShareCheckbox).isChecked

            val choice: Message.MultipleChoice? = findCheckedChoice(this@MessageReaderFragment.choiceGroup)
            val replyText: String? = this@MessageReaderFragment.replyEditText?.text?.toString()
            v.isEnabled = false
            val message: Message = this@MessageReaderFragment.message ?: return

            // The reply goes out on the IO dispatcher and the outcome is handled back on the main
            // thread. A null model gives a null retcode, which counts as a failure.
            this@MessageReaderFragment.lifecycleScope.launch(Dispatchers.IO) {
                val retcode: TransactionRetcode<String>? = this@MessageReaderFragment.messagesModel?.sendReply(context, message, choice, replyText, shareLocation)
                withContext(Dispatchers.Main) {
                    this@MessageReaderFragment.busy(false)
                    if (retcode != null && retcode.exception == null) {
                        this@MessageReaderFragment.closeScreen(null)
                    } else {
                        v.isEnabled = true
                    }
                }
            }
        }
    }

    /**
     * Two tabs over a ViewSwitcher. Tapping a tab stores its index and recolors both tabs, and the
     * switcher calls showNext whenever its shown child isn't the selected one. For example, with
     * tab 1 selected while child 0 shows, one showNext brings up child 1.
     */
    private inner class DuetSwitcherTabs {
        private var selectedIndex: Int = 0
        private var switcher: ViewSwitcher? = null
        private val tabs: ArrayList<TextView> = ArrayList<TextView>()

        fun bindSwitcher(masterView: View): ViewSwitcher? {
            val found: ViewSwitcher? = masterView.findViewById(R.id.duetSwitcherContentArea)
            this.switcher = found
            return found
        }

        fun addContentViews(contentView1: View, contentView2: View) {
            this.switcher?.addView(contentView1)
            this.switcher?.addView(contentView2)
        }

        /**
         * The click listener captures the tab's index and calls updateTabs with false, so the tab
         * list isn't rebuilt.
         */
        private fun createTab(easing: View, tabContainer1: Int, selectedIndex: Int, tabContainer2: Int): TextView {
            val easingFunc: View = easing.findViewById(tabContainer1)
            val tabView: TextView = easingFunc as TextView
            tabView.text = ResourceStrings.getFragmentText(this@MessageReaderFragment, tabContainer2)
            tabView.setTextColor(ContextCompat.getColor(easing.context, R.color.tealish))
            tabView.setOnClickListener {
                this.selectedIndex = selectedIndex
                this.updateTabs(false, easing)
            }
            return tabView
        }

        fun updateTabs(updateSwitcher: Boolean, masterView: View) {
            if (updateSwitcher) {
                // Tabs are created anew for each bound view. tabs.size gives them indices 0 and 1.
                this.tabs.clear()
                this.tabs.add(createTab(masterView, R.id.duetSwitcherButton1, this.tabs.size, R.string.messageSentMessagesReportTab))
                this.tabs.add(createTab(masterView, R.id.duetSwitcherButton2, this.tabs.size, R.string.messageSentMessagesMessageTab))
            }
            // The selected tab gets a solid background and the other a faint white one.
            for (b in this.tabs) {
                if (this.tabs[this.selectedIndex] === b) {
                    b.setBackgroundColor(-3355444)
                } else {
                    b.setBackgroundColor(Color.argb(32, 255, 255, 255))
                }
            }
            // With the two views added by addContentViews, one showNext moves to the other view.
            if (this.switcher?.currentView !== this.switcher?.getChildAt(this.selectedIndex)) {
                this.switcher?.showNext()
            }
        }
    }
}
