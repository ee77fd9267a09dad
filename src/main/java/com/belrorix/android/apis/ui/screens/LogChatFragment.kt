/*
 * Displays a chat log and lets the user send text into it, backed by a LogChatProvider tied to an
 * incident id from PanicModel. The provider starts in onCreateView when the model already has a
 * positive id. Otherwise it starts later, in SosStateListener, when an id arrives. The provider
 * calls refreshRunnable, which moves work onto the main thread; ChatLineAdapter then takes a fresh
 * snapshot of lines and acknowledges new messages. onDestroyView undoes the listener and provider
 * registration.
 */
package com.belrorix.android.apis.ui.screens

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.bitmap.BitmapUtils
import app.image.ImageLoader
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.log_chat.ChatLine
import com.belrorix.android.apis.model.log_chat.ChatSource
import com.belrorix.android.apis.model.log_chat.LogChatProvider
import com.belrorix.android.apis.model.panic.BasePanicStateListener
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.JobManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumSet
import java.util.Locale

class LogChatFragment : CustomArgsFragment() {

    /**
     * -1 means no incident is known; only values above zero start the provider in onCreateView.
     */
    private var sosIncidentId: Long = -1
    /**
     * sendMessage sets this before calling provider.sendText and clears it afterwards, so a second
     * send from the button or keyboard is ignored while one is running.
     */
    private var sending = false

    var provider = LogChatProvider()
        private set
    private lateinit var holder: ChatViews

    /**
     * Registered with the provider as its change callback; it is unregistered in onDestroyView.
     */
    private val refreshRunnable = Runnable { notifyAdapterChanged() }
    private val panicListener = SosStateListener()

    /**
     * Lazy because the adapter needs the activity; it is first read in onCreateView, after
     * activity has been checked for null.
     */
    private val adapter: ChatLineAdapter by lazy { createAdapter() }

    private fun createAdapter(): ChatLineAdapter {
        val itemActivity = activity!!
        return ChatLineAdapter(itemActivity, provider, ::activityIsActive)
    }

    /**
     * Blank input is cleared without sending. The field is cleared only when sendText returns
     * true, so text that fails to send stays in place for another try.
     */
    private fun sendMessage(source: TextView) {
        launchUI {
            if (sending) return@launchUI
            val text = source.text?.toString().orEmpty()
            if (text.isBlank()) {
                source.text = ""
                return@launchUI
            }
            // Disables the send button while the send is in progress.
            setSending(true)
            if (provider.sendText(text)) source.text = ""
            setSending(false)
        }
    }

    private fun onSendClicked(clickedView: View) = sendMessage(holder.editText)

    /**
     * The adapter is updated only through JobManager.runMain, whichever caller fires
     * refreshRunnable.
     */
    private fun notifyAdapterChanged() {
        JobManager.runMain { refreshAdapter() }
    }

    /**
     * The first refresh hides the spinner shown in onCreateView.
     */
    private fun refreshAdapter() {
        if (!isActive) return
        adapter.notifyDataSetChanged()
        updateBusyIndicator(false)
    }

    /**
     * Returns early when isActive is false, so holder views are not touched.
     */
    private fun updateBusyIndicator(busy: Boolean) {
        if (!isActive) return
        holder.spinner.isIndeterminate = busy
        holder.spinner.visibility = if (busy) View.VISIBLE else View.GONE
    }

    private fun setSending(enabled: Boolean) {
        sending = enabled
        holder.sendButton.isEnabled = !enabled
    }


    fun clearInputFocus() {
        if (isActive)
            holder.editText.clearFocus()
    }

    fun setClickListener(listener: Function1<View, Unit>) {
        view?.setOnClickListener(listener)
    }

    /**
     * Toggles between two colours. If the background is a ColorDrawable equal to defaultColor,
     * alternativeColor is set; in every other case, including a non-colour background,
     * defaultColor is set.
     */
    fun updateBackgroundColor(defaultColor: Int, alternativeColor: Int) {
        view?.apply {
            val colorDrawable = background as? ColorDrawable
            val colorIsDefault = colorDrawable?.color == defaultColor
            setBackgroundColor(if (colorIsDefault) alternativeColor else defaultColor)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val safeActivity = activity ?: return null

        val layoutView = inflater.inflate(R.layout.log_chat_layout, container, false)
        holder = ChatViews(layoutView)

        // The spinner stays visible until refreshAdapter runs for the first time.
        updateBusyIndicator(true)

        val panicModel = PanicModel.getInstance(safeActivity)
        panicModel?.addOnStateChange(panicListener)
        // Falls back to -1 when there is no model.
        sosIncidentId = panicModel?.sosIncidentId ?: -1L

        // With no positive id yet, the provider is left uninitialised until SosStateListener
        // receives one.
        if (sosIncidentId > 0L) {
            provider.init(sosIncidentId, lifecycleScope)
            provider.register(refreshRunnable)
        }

        holder.editText.setOnEditorActionListener(SendActionListener())

        // ListView configuration
        val listView = layoutView.findViewById<ListView>(R.id.panicStateChatList)
        listView.adapter = adapter
        // Keeps the list scrolled to the bottom as new lines are added.
        listView.transcriptMode = ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL

        // Send button
        holder.sendButton.setOnClickListener(::onSendClicked)

        return layoutView
    }

    /**
     * Reverses what onCreateView and SosStateListener set up: the state listener, the refresh
     * callback and the provider connection.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        PanicModel.getInstance(activity)?.removeOnStateChange(panicListener)
        provider.unregister(refreshRunnable)
        provider.disconnect()
    }

    override fun onResume() {
        super.onResume()
        // Takes a new snapshot and acknowledges messages that arrived while the fragment was
        // paused.
        adapter.notifyDataSetChanged()
    }


    /**
     * Looks up the input, button and spinner once per inflated layout.
     */
    private class ChatViews(view: View) {
        val editText: EditText = view.findViewById(R.id.panicStateEditText)
        val sendButton: View = view.findViewById(R.id.panicStateSendButton)
        val spinner: ProgressBar = view.findViewById(R.id.panicStateFragmentBusySpinner)
    }

    private class ChatLineAdapter(
        private val activity: Activity,
        private val provider: LogChatProvider,
        private val activityIsActive: () -> Boolean
    ) : BaseAdapter() {

        /**
         * Lines from these sources are never treated as the user's own, even when their userId
         * matches.
         */
        private val nonUserSources = EnumSet.of(ChatSource.SYSTEM, ChatSource.DISPATCHER, ChatSource.DISPATCHER_FLASH)
        private var lines: Array<ChatLine> = emptyArray()
        private val userDetails = ConfigurationStore.getInstance().userDetails
        private val userId: Long = userDetails.userId
        private val imageLoader = ImageLoader(activity, 128 * 1024)

        /**
         * Starts with the provider's current lines so the first layout pass has data.
         */
        init {
            lines = provider.snapshotChatLines()
        }

        /**
         * Does nothing when the activity is inactive or the icon is null. When apply is true, the
         * border is a tenth of the icon size, using integer division: a 48 px icon gets a 4 px
         * border. The icon is masked to a white circle of that size.
         */
        private fun applyIcon(rowLayout: RelativeLayout, icon: Bitmap?, apply: Boolean) {
            if (!activityIsActive() || icon == null) {
                return
            }

            val resources = activity.resources
            val iconSize = resources.getDimension(R.dimen.panicStateTopBarSize).toInt()
            val borderWidth = if (apply) iconSize / 10 else 0

            val mask = BitmapUtils.createCircleBitmap(iconSize, iconSize, Color.WHITE)
            val result = BitmapUtils.maskBitmap(icon, Color.WHITE, borderWidth, borderWidth, mask)

            val imageView = rowLayout.findViewById<View>(R.id.panicStateChatLineIcon) as ImageView
            imageView.setImageBitmap(result)
        }

        override fun getItem(position: Int): ChatLine = lines[position]

        override fun getCount(): Int = lines.size

        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * The snapshot is replaced before super is called, so getCount and getItem already see the
         * new array when the list re-queries them.
         */
        override fun notifyDataSetChanged() {
            lines = provider.snapshotChatLines()
            provider.ackNewMessages()
            super.notifyDataSetChanged()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // calculate row type
            val item = getItem(position)

            val itemSource = item.source
            val itemIsMine = itemSource !in nonUserSources && item.userId == userId

            // A recycled view is reused only when its tag equals this string. A null convertView
            // yields "", which never matches, so a new row is inflated.
            val rowTypeTag = if (itemIsMine) "Mine" else "Their"

            val itemView = run {
                val existingTag = convertView?.tag ?: ""
                val isSameRowType = rowTypeTag == existingTag
                if (isSameRowType) {
                    convertView
                } else {
                    val layoutInflater = activity.layoutInflater
                    val layoutId = if (itemIsMine) R.layout.one_panic_chat_list_row_mine else R.layout.one_panic_chat_list_row_their
                    layoutInflater.inflate(layoutId, parent, false)
                }
            } as RelativeLayout

            val messageTextView = itemView.findViewById<TextView>(R.id.panicStateChatLineText)
            val dateTextView = itemView.findViewById<TextView>(R.id.panicStateChatLineDate)

            // Shows hours and minutes; a line without a date shows the current time.
            val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            dateTextView.text = timeFormat.format(item.date ?: Date())

            // The greedy regex runs from the first quote to the last on a line and drops only
            // those two: "a" and "b" becomes a" and "b. A literal backslash followed by n is then
            // turned into a real newline.
            messageTextView.text = item.message.orEmpty()
                    .replace("\"(.*)\"".toRegex(), "$1")
                    .replace("\\n", "\n")

            // If loadAsync returns a bitmap at once, it is used without a border. Otherwise the
            // default avatar is shown with a border, and the callback replaces it once the picture
            // loads.
            if (itemIsMine) {
                val imagePath = userDetails.pictureUrl
                val imgLoadCallback =
                    object : ImageLoader.BitmapCallback {
                        override fun onBitmapReady(imageUri: String, imageBitmap: Bitmap?) {
                            if (imageBitmap != null) {
                                applyIcon(itemView, imageBitmap, false)
                            }
                        }
                    }
                val photoBitmap = imageLoader.loadAsync(imagePath, imgLoadCallback)
                if (photoBitmap != null) {
                    applyIcon(itemView, photoBitmap, false)
                } else {
                    val defaultAvatar = BitmapFactory.decodeResource(activity.resources, R.drawable.user_male)
                    applyIcon(itemView, defaultAvatar, true)
                }
            } else {
                // Responder lines get the user_male image; every other non-own source gets the
                // police image.
                val avatarRes = if (itemSource == ChatSource.RESPONDER) R.drawable.user_male else R.drawable.police
                val avatarBitmap = BitmapFactory.decodeResource(activity.resources, avatarRes)
                applyIcon(itemView, avatarBitmap, true)
            }

            return itemView
        }
    }

    /**
     * Sends on SEND or an unspecified action. It returns false, so the editor's default handling
     * still runs.
     */
    private inner class SendActionListener : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEND) {
                sendMessage(v)
            }
            return false
        }
    }

    /**
     * Always records the new id, but initialises and registers the provider only while it is
     * NOT_INITIALISED, so a later id does not restart it.
     */
    private inner class SosStateListener : BasePanicStateListener() {
        override fun sosWithIncidentId(incidentId: Long) {
            sosIncidentId = incidentId
            if (provider.state == LogChatProvider.State.NOT_INITIALISED) {
                provider.init(incidentId, lifecycleScope)
                provider.register(refreshRunnable)
            }
        }
    }
}
