/*
 * Feeds a RecyclerView chat screen from one channel's details and message list, turning each
 * message into an item whose layout depends on who sent it and placing day divider items between
 * messages. addAll rebuilds the whole list from the constructor's messages, putting a divider
 * before the first message of each calendar day, then scrolls to the end. add appends one live
 * message, first adding a divider when it falls more than 24 hours after the last divider.
 * getItemViewType returns a layout resource id, which onCreateViewHolder both inflates and maps to
 * one of three holders, and holders with a player release it when recycled.
 */
package com.belrorix.android.apis.features.channels.ui.chat

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.channels.model.ChannelDetails
import com.belrorix.android.apis.features.channels.presentation.ChannelsViewModel
import com.pelberen.sdk.models.chat.ChatMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("LogNotTimber")
class ChatAdapter(
    private val externalId: String,
    val viewModel: ChannelsViewModel,
    val viewLifecycleOwner: LifecycleOwner,
    private val recyclerView: RecyclerView,
    private val channelAndChatDetails: Pair<ChannelDetails, List<ChatMessage>>

) : RecyclerView.Adapter<ChatAdapter.ChatMessageViewHolder>() {

    /**
     * Backing list for every adapter callback; it mixes message items and divider items in display
     * order, and positions index straight into it.
     */
    private val chatMessageItems = ArrayList<ChatMessageItem>()

    /**
     * Reads the list it is given but writes into the adapter's own field, so the field must be
     * empty first (addAll clears it). Each date is cut to its day by formatting and parsing: a
     * message at 14:35 becomes "dd/MM/yy" and parses back to 00:00 that day, so messages at 09:00
     * and 22:00 on one day share one divider while the first message of the next day gets a new
     * one.
     */
    @SuppressLint("LogNotTimber")
    private fun add24HourDividers(chatMessageItems: ArrayList<ChatMessageItem>) {
        var lastDate: Date? = null
        for (item in chatMessageItems) {
            // Items without a message fall back to their own date field, which defaults to the
            // moment the item was built.
            val currentDate = item.chatMessage?.date ?: item.date
            val zonedDate = dateFormatter.format(currentDate)
            val reparsedDate = dateFormatter.parse(zonedDate)!!
            // If we're a different date to the previous item add a divider
            if (lastDate == null || reparsedDate != lastDate) {
                // A divider is an item with no message; getLayoutResource maps that to the divider
                // layout, and DividerViewHolder shows only its date.
                val dividerItem = ChatMessageItem("", "", null, null, "")
                dividerItem.date = reparsedDate
                this.chatMessageItems.add(dividerItem)
                lastDate = reparsedDate
            }
            // The item always follows any divider added for it, so each divider sits directly
            // above its day's first message.
            this.chatMessageItems.add(item)
        }
    }

    // Add a chat message divider every 24hrs
    private fun addDivider(chatMessage: ChatMessage) {
        // Messages without a date get no divider check but are still appended by add.
        if (chatMessage.date == null) return

        val zonedDate = dateFormatter.format(chatMessage.date)
        val reparsedDate = dateFormatter.parse(zonedDate)!!

        val lastItem = if (chatMessageItems.isNotEmpty()) chatMessageItems.last() else null
        // Nothing is added when no divider exists yet, so an empty list only gets dividers through
        // addAll.
        val lastDivider = chatMessageItems.lastOrNull { it.getLayoutResource() == R.layout.channel_chat_message_divider }
        if (lastDivider != null) {
            val lastDividerDate = lastDivider.date
            // Divider dates are midnight of their day, so the gap is measured from that midnight:
            // a message 34 hours after it adds a divider, one 23 hours after does not, and one
            // exactly 24 hours after does not either, since the test is strictly greater.
            val hoursSinceLastDivider = isMoreThan24HoursLater(lastDividerDate, chatMessage.date)
            if (hoursSinceLastDivider) {
                val dividerItem = ChatMessageItem("", "", null, null, "")
                dividerItem.date = reparsedDate
                chatMessageItems.add(dividerItem)
                notifyItemInserted(chatMessageItems.size - 1)
            }
        }
    }

    /**
     * One row of the chat list; both ids are compared only inside getLayoutResource to choose the
     * row's layout.
     */
    class ChatMessageItem constructor(
        private val myExternalId: String,
        private val externalId: String,
        val chatMessage: ChatMessage? = null,
        val avatarIcon: String? = null,
        val displayName: String) {
        val id = System.currentTimeMillis()
        var date: Date = Date()

        /**
         * The returned layout id doubles as the RecyclerView view type, so it decides which holder
         * binds this item.
         */
        fun getLayoutResource(): Int {
            return if (chatMessage != null) {
                // A message with an empty sender id is treated as a divider only when the local id
                // is also empty; otherwise a matching sender means the user's own message and any
                // other sender means a member's.
                if (this.chatMessage.fromId.isEmpty() && myExternalId.isEmpty()){
                    R.layout.channel_chat_message_divider
                } else if (this.chatMessage.fromId == myExternalId) {
                    R.layout.channel_chat_message_item
                } else {
                    R.layout.channel_chat_message_member_item
                }
            }
            else {
                R.layout.channel_chat_message_divider
            }
        }
    }

    /**
     * Every row type binds through bind and is released through releaseMediaPlayer, so
     * onViewRecycled can call the latter on any holder.
     */
    abstract class ChatMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(chatMessageItem: ChatMessageItem)
        abstract fun releaseMediaPlayer()
    }

    companion object {
        private const val LOG_TAG = "ChannelsAdapter"
        /**
         * Shared by all holders: timeFormatter gives a 24-hour clock time for message rows, and
         * dateFormatter gives the day text for dividers and the day cut in the divider logic.
         */
        private val timeFormatter = SimpleDateFormat("HH:mm", Locale.getDefault())
        private val dateFormatter = SimpleDateFormat("dd/MM/yy", Locale.getDefault())
    }

    /**
     * Binds the user's own messages: time, then either the attachment player or the text.
     */
    class MyChatMessageViewHolder(itemView: View) : ChatMessageViewHolder(itemView) {
        private val customPlayerView = itemView.findViewById<CustomPlayerView>(R.id.custom_player_view)


        override fun bind(chatMessageItem: ChatMessageItem) {
            val chatContentTextView = itemView.findViewById<TextView>(R.id.chatContentTextView)
            val dateTextView = itemView.findViewById<TextView>(R.id.chatMessageTimeTextView)
            chatMessageItem.chatMessage?.let {
                dateTextView.text = timeFormatter.format(it.date)
            }
            chatContentTextView.visibility = View.VISIBLE

            // A playback URL takes priority, so an attachment message hides its text; views are
            // reset each bind because recycled holders keep earlier visibility.
            chatMessageItem.chatMessage?.chatAttachment?.playbackUrl?.let {
                customPlayerView.init(it)
                chatContentTextView.visibility = View.GONE
                customPlayerView.visibility = View.VISIBLE
            } ?: run {
                chatMessageItem.chatMessage?.let {
                    customPlayerView.visibility = View.GONE
                    chatContentTextView.visibility = View.VISIBLE
                    chatContentTextView.text = it.message
                }
            }
        }

        override fun releaseMediaPlayer() {
            customPlayerView.releaseMediaPlayer()
        }
    }

    /**
     * Binds other members' messages, adding name and avatar to what the own-message holder shows.
     */
    class MemberChatMessageViewHolder(itemView: View) : ChatMessageViewHolder(itemView) {
        private val customPlayerView = itemView.findViewById<CustomPlayerView>(R.id.custom_player_view)

        override fun bind(chatMessageItem: ChatMessageItem) {
            val chatContentTextView = itemView.findViewById<TextView>(R.id.chatContentTextView)
            val chatMessageTimeTextView = itemView.findViewById<TextView>(R.id.chatMessageTimeTextView)
            val chatMemberTextView = itemView.findViewById<TextView>(R.id.chatMessageMemberNameTextView)
            val chatMemberAvatarImageView = itemView.findViewById<ImageView>(R.id.chatMemberAvatarImageView)
            val chatMemberAvatarTextView = itemView.findViewById<TextView>(R.id.chatMemberAvatarTextView)
            val chatMessageViewSwitcher = itemView.findViewById<ViewSwitcher>(R.id.chatMemberAvatarViewSwitcher)
            chatMessageItem.chatMessage?.let { chatMessage ->
                chatMessageTimeTextView.text = timeFormatter.format(chatMessage.date)
                chatMemberTextView.text = chatMessageItem.displayName
                val avatarIcon = chatMessageItem.avatarIcon
                // ViewSwitcher child 0 shows initials text and child 1 the loaded image, so the
                // chosen child follows whether an avatar URL is present.
                if (avatarIcon.isNullOrEmpty()) {
                    chatMessageViewSwitcher.displayedChild = 0
                    val displayName = chatMessageItem.displayName
                    // Initials come from the first and second space-separated words: "ann lee"
                    // gives "AL", "bob" gives "B", and an empty name gives "?".
                    val firstLetterDisplayName = if (displayName.isNotEmpty()) displayName[0].toString() else "?"
                    val firstLetterSurname = displayName.split(' ').let { if (it.size > 1 && it[1].isNotEmpty()) it[1][0].toString() else "" }
                    chatMemberAvatarTextView.text = "$firstLetterDisplayName$firstLetterSurname".uppercase()
                } else {
                    // Glide loads the URL into a circle, showing one drawable while loading and
                    // another if the load fails.
                    chatMessageViewSwitcher.displayedChild = 1
                    Glide.with(itemView.context)
                        .load(chatMessageItem.avatarIcon)
                        .placeholder(R.drawable.user)
                        .error(R.drawable.ring_progress)
                        .circleCrop()
                        .into(chatMemberAvatarImageView)
                }
            }
            chatMessageItem.chatMessage?.chatAttachment?.playbackUrl?.let {
                customPlayerView.init(it)
                chatContentTextView.visibility = View.GONE
                customPlayerView.visibility = View.VISIBLE
            } ?: run {
                chatMessageItem.chatMessage?.let {
                    customPlayerView.visibility = View.GONE
                    chatContentTextView.visibility = View.VISIBLE
                    chatContentTextView.text = it.message
                }
            }
        }

        override fun releaseMediaPlayer() {
            customPlayerView.releaseMediaPlayer()
        }
    }

    /**
     * Shows only the day of the item's date; it holds no player, so release is a no-op.
     */
    class DividerViewHolder(itemView: View) : ChatMessageViewHolder(itemView) {

        override fun bind(chatMessageItem: ChatMessageItem) {
            val chatMessageTimeTextView = itemView.findViewById<TextView>(R.id.chatMessageTimeTextView)
            chatMessageTimeTextView.text = dateFormatter.format(chatMessageItem.date)
        }

        override fun releaseMediaPlayer() {
            // do nothing
        }
    }

    /**
     * Rebuilds the list from scratch each call, so repeated calls do not duplicate rows; the
     * whole-list notify suits that full replacement.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun addAll() {
        chatMessageItems.clear()

        val reversedList = ArrayList<ChatMessageItem>()

        for (chatMessage in channelAndChatDetails.second) {
            // The avatar comes from the first group member whose externalId matches the sender; no
            // match leaves it null, giving initials instead.
            val avatarUrl = channelAndChatDetails.first.groupMembers.firstOrNull { it.externalId == chatMessage.fromId }?.pictureUrl
            val displayName = getDisplayName(chatMessage)
            // The adapter's own externalId is passed as the local id, so messages whose fromId
            // equals it use the own-message layout.
            reversedList.add(ChatMessageItem(externalId, externalId, chatMessage, avatarUrl, displayName))
        }
        add24HourDividers(reversedList)
        notifyDataSetChanged()
        // Jumps to the newest row after the rebuild.
        recyclerView.scrollToPosition(itemCount - 1)
    }

    /**
     * Adds the possible divider first so it lands above the new message, then notifies only the
     * inserted row.
     */
    fun add(myExternalId: String, chatMessage: ChatMessage) {
        addDivider(chatMessage)
        val avatarUrl = channelAndChatDetails.first.groupMembers.firstOrNull { it.externalId == chatMessage.fromId }?.pictureUrl
        val chatMessageItem = ChatMessageItem(myExternalId, externalId, chatMessage, avatarUrl, getDisplayName(chatMessage))
        chatMessageItems.add(chatMessageItem)
        notifyItemInserted(chatMessageItems.size - 1)

    }

    override fun getItemCount(): Int = chatMessageItems.size

    /**
     * Returns a layout resource id rather than a small index, which onCreateViewHolder relies on.
     */
    override fun getItemViewType(position: Int): Int = chatMessageItems[position].getLayoutResource()

    override fun onBindViewHolder(holder: ChatMessageViewHolder, position: Int) {
        holder.bind(chatMessageItems[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMessageViewHolder {
        // The view type is inflated directly as a layout; any id other than the two message
        // layouts becomes a divider holder.
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.channel_chat_message_item -> MyChatMessageViewHolder(itemView)
            R.layout.channel_chat_message_member_item -> MemberChatMessageViewHolder(itemView)
            else -> DividerViewHolder(itemView)
        }
    }

    override fun onViewRecycled(holder: ChatMessageViewHolder) {
        super.onViewRecycled(holder)
        // Releases the player of a recycled holder. Divider holders do nothing here.
        holder.releaseMediaPlayer()
    }

    /**
     * Uses the message's own display name unless it is empty or contains "undefined" in any case,
     * then asks the view model by sender id, and finally falls back to "Undefined contact".
     */
    private fun getDisplayName(chatMessage: ChatMessage): String {
        val chatNameIfExists = chatMessage.fromDisplayName
        return if (chatNameIfExists.isNullOrEmpty() || chatNameIfExists.contains("undefined", ignoreCase = true)) {
            val externalIdNameIfExists = viewModel.getDisplayName(chatMessage.fromId)
            externalIdNameIfExists ?: "Undefined contact"
        } else {
            chatNameIfExists
        }
    }

    /**
     * 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an Int; the difference is a Long, so the
     * comparison widens the Int.
     */
    private fun isMoreThan24HoursLater(date1: Date, date2: Date): Boolean {
        val millis24Hours = 24 * 60 * 60 * 1000
        val diff = date2.time - date1.time
        return diff > millis24Hours
    }
}
