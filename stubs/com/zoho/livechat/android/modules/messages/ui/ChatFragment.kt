// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.messages.ui

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.utils.LiveChatUtil
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The chat screen: the messages of one chat, an input row and the banners (timer, queue, no
 * connection). It shows what the device holds; the chat service can't be reached, so nothing
 * new arrives and files the visitor shares stay undelivered.
 */
open class ChatFragment : BaseFragment() {

    /** The views of the screen that the chat's events show, hide or enable. */
    class ChatViewHolder(root: ViewGroup) {
        val msgInput: EditText = EditText(root.context)
        val textFileInput: View = TextView(root.context)
        val timerLayout: View = TextView(root.context).apply { visibility = View.GONE }
        val queueParent: View = TextView(root.context).apply { visibility = View.GONE }
        val noInternetLayout: View = TextView(root.context).apply { visibility = View.GONE }
        val list: RecyclerView = RecyclerView(root.context)

        init {
            listOf(timerLayout, queueParent, noInternetLayout, list, msgInput, textFileInput).forEach(root::addView)
        }
    }

    var chat: SalesIQChat? = null
    var chatId: String? = null
    var convId: String? = null
    var lastConversationId: String? = null
    lateinit var viewModel: ChatViewModel
    var messagesAdapter: MessagesAdapter? = null
    lateinit var chatViewHolder: ChatViewHolder
    var layoutManager: LinearLayoutManager? = null
    var toolbar: Toolbar? = null
    var inputHelper: CountDownTimer? = null
    var waitingTimer: CountDownTimer? = null
    var suggestionsHolder: CountDownTimer? = null
    var loadJob: Job? = null
    private var reconnecting = false

    val actionBar: ActionBar? get() = (activity as? AppCompatActivity)?.supportActionBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[ChatViewModel::class.java]
        chatId = arguments?.getString("chid")
        convId = arguments?.getString("conversation_id")
        chat = LiveChatUtil.getChat(chatId) ?: LiveChatUtil.getChatFromConvID(convId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        chatViewHolder = ChatViewHolder(root)
        layoutManager = LinearLayoutManager(inflater.context)
        messagesAdapter = MessagesAdapter().also { it.updateChat(chat) }
        chatViewHolder.list.layoutManager = layoutManager
        chatViewHolder.list.adapter = messagesAdapter
        viewModel.messagesLiveData().observe(viewLifecycleOwner) { updateMessages(it) }
        viewModel.setConversation(chat?.convID ?: convId, chat?.chid ?: chatId)
        return root
    }

    /** The chat's events ("receivelivechat" broadcasts), handled while the screen is started. */
    private val chatEvents = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            lifecycleScope.launch { handleMobilistenIntent(intent) }
        }
    }

    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(chatEvents, IntentFilter("receivelivechat"))
    }

    override fun onStop() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(chatEvents)
        super.onStop()
    }

    @Deprecated("The chat's pickers answer through onActivityResult.")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lifecycleScope.launch { handleActivityResult(requestCode, resultCode, data) }
    }

    fun setSalesIQChat(salesIQChat: SalesIQChat?) {
        chat = salesIQChat
        messagesAdapter?.updateChat(salesIQChat)
    }

    fun updateMessages(messages: List<Message>) {
        messagesAdapter?.setMessages(messages)
    }

    // The chat as stored on the device

    suspend fun fetchChatById(id: String?): SalesIQChat? = LiveChatUtil.getChat(id)

    suspend fun fetchChatByChid(chid: String?): SalesIQChat? = LiveChatUtil.getChat(chid)

    suspend fun fetchChatByConversation(conversationId: String?): SalesIQChat? = LiveChatUtil.getChatFromConvID(conversationId)

    suspend fun fetchChatAfterTimerEnd(): SalesIQChat? = LiveChatUtil.getChat(chat?.chid ?: chatId)

    /** Shows the chat's stored messages again. */
    suspend fun suspendLoadMessages() {
        viewModel.setConversation(chat?.convID ?: convId, chat?.chid ?: chatId)
    }

    /** A chat the device no longer holds closes its screen. */
    suspend fun validateConversationForDeletion() {
        if (LiveChatUtil.getChat(chatId) == null && LiveChatUtil.getChatFromConvID(convId) == null) {
            activity?.finish()
        }
    }

    fun refreshChatList() {
        viewModel.setConversation(chat?.convID ?: convId, chat?.chid ?: chatId)
    }

    fun refreshChatFromHandler() {
        setSalesIQChat(LiveChatUtil.getChat(chat?.chid ?: chatId) ?: chat)
        refreshUi()
    }

    /** Input is open while the chat is: not ended (4), missed (3) or waiting for a trigger. */
    fun refreshInputFromHandler() {
        if (!::chatViewHolder.isInitialized) return
        val open = chat?.status != 4 && chat?.status != 3
        chatViewHolder.msgInput.isEnabled = open
        chatViewHolder.textFileInput.alpha = if (open) 1.0f else 0.38f
    }

    fun refreshUi() {
        refreshInputFromHandler()
        updateSubtitle()
        messagesAdapter?.notifyDataSetChanged()
    }

    /** The attender's name under the title, or nothing. */
    fun updateSubtitle() {
        val subtitle = chat?.attenderName?.takeIf { it.isNotEmpty() && !reconnecting }
        toolbar?.subtitle = subtitle
        actionBar?.subtitle = subtitle
    }

    fun setReconnecting(reconnecting: Boolean) {
        this.reconnecting = reconnecting
        updateSubtitle()
    }

    fun resetChatView() {
        if (!::chatViewHolder.isInitialized) return
        chatViewHolder.noInternetLayout.visibility = View.GONE
        chatViewHolder.timerLayout.visibility = View.GONE
    }

    fun resetInput() {
        clearInput()
        refreshInputFromHandler()
    }

    fun clearInput() {
        if (::chatViewHolder.isInitialized) chatViewHolder.msgInput.setText("")
    }

    /** The chat waits for a bot's trigger: its input stays closed until the trigger comes. */
    fun waitForTrigger() {
        if (::chatViewHolder.isInitialized) {
            chatViewHolder.msgInput.isEnabled = false
            chatViewHolder.textFileInput.alpha = 0.38f
        }
    }

    /** Counts down the wait for an operator: started at the time, for so many seconds. */
    fun setTimeRange(startTime: Long, waitingSeconds: Int) {
        waitingTimer?.cancel()
        val left = startTime + waitingSeconds * 1000L - System.currentTimeMillis()
        if (left <= 0 || !::chatViewHolder.isInitialized) return
        chatViewHolder.timerLayout.visibility = View.VISIBLE
        waitingTimer = object : CountDownTimer(left, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                (chatViewHolder.timerLayout as TextView).text = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                chatViewHolder.timerLayout.visibility = View.GONE
            }
        }.start()
    }

    /** The chat ends at the time plus so many seconds: the screen refreshes then. */
    fun refreshAt(endTimerStart: Long, endTimerSeconds: Int) {
        val delay = endTimerStart + endTimerSeconds * 1000L - System.currentTimeMillis()
        view?.postDelayed({ refreshChatFromHandler() }, delay.coerceAtLeast(0))
    }

    /** After a moment, shows whom the visitor is now connected to. */
    fun dispatchDelayedUpdate(showConnected: Boolean, attenderName: String?) {
        if (!showConnected || attenderName == null) return
        view?.postDelayed({ toolbar?.subtitle = attenderName; actionBar?.subtitle = attenderName }, 500)
    }

    /** Screenshots go to the operator through the chat service, which can't be reached. */
    fun checkAndShareScreenshot() {
        LiveChatUtil.log("Screenshot not shared: no chat service")
    }

    /** Says the chat must be reopened before a large file; it can't be, the service being out of reach. */
    fun sendReopenMessage() {
        showMessage(getString(com.zoho.livechat.android.R.string.mobilisten_conversation_unavailable), com.zoho.livechat.android.R.string.mobilisten_conversation_unavailable)
    }

    fun openCamera() {
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1)
    }

    fun getAttachmentSize(uri: Uri): Long =
        requireContext().contentResolver.openFileDescriptor(uri, "r")?.use { it.statSize } ?: 0L

    fun openAttachmentStream(uri: Uri?): ParcelFileDescriptor? = uri?.let { requireContext().contentResolver.openFileDescriptor(it, "r") }

    /** Shares a picked file: kept as the visitor's undelivered file message. */
    fun uploadAttachment(name: String?, mimeType: String?, descriptor: ParcelFileDescriptor?, size: Long) {
        descriptor?.close()
        val chid = chat?.chid ?: return
        val visitorId = chat?.visitorid ?: return
        viewModel.sendMessage(chat?.convID, chid, visitorId, null, Message.Type.File, System.currentTimeMillis().toString(),
            Message.Attachment(type = mimeType, fileSize = size, name = name), null)
    }

    /** Shares a photo taken or a file saved: kept as the visitor's undelivered file message. */
    fun sendFile(file: File?, filePath: String?, fileSize: Long, fileName: String?, messageTime: Long) {
        val chid = chat?.chid ?: return
        val visitorId = chat?.visitorid ?: return
        viewModel.sendMessage(chat?.convID, chid, visitorId, null, Message.Type.Image, messageTime.toString(),
            Message.Attachment(fileSize = fileSize, name = fileName, url = filePath ?: file?.absolutePath), null, file = file)
    }

    fun showMessage(message: String, messageId: Int) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    fun showErrorMessage(message: String, messageId: Int) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    fun showNoticeMessage(message: String, messageId: Int) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /** A message with one button; dismissing runs onDismiss. */
    fun showDialog(message: String, button: String, onClick: (DialogInterface, Int) -> Unit, onDismiss: () -> Unit) {
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(button) { dialog, which -> onClick(dialog, which) }
            .setOnDismissListener { onDismiss() }
            .show()
    }

    /** Tells the visitor the picked file can't be shared (empty or too large). */
    fun showDismissDialog(onDismiss: (DialogInterface?, Int) -> Unit) {
        AlertDialog.Builder(requireContext())
            .setMessage(com.zoho.livechat.android.R.string.mobilisten_file_upload_size_limit_exceeded)
            .setPositiveButton(android.R.string.ok) { dialog, which -> onDismiss(dialog, which) }
            .show()
    }
}
