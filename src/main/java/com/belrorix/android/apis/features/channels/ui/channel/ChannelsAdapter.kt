package com.belrorix.android.apis.features.channels.ui.channel

import android.annotation.SuppressLint
import android.content.Context
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.channels.model.Channel
import com.belrorix.android.apis.features.channels.presentation.ChannelsViewModel
import com.belrorix.android.apis.features.reporter.model.ReporterAlert
import com.pelberen.sdk.models.chat.ChatMessage
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import voipevents.ContactTransmissionChangedEvent
import app.localization.LocalizedStrings

class ChannelsAdapter(
    private val context: Context,
    private val onItemClick: (channel: Channel) -> Unit,
    private val onContextMenuItemClick: (MenuItem, Int) -> Boolean,
    val viewModel: ChannelsViewModel,
    val viewLifecycleOwner: LifecycleOwner,
    val tabType: ChannelTabType,
    val recyclerView: RecyclerView
) : RecyclerView.Adapter<ChannelsAdapter.ChannelViewHolder>() {
    val channels = mutableListOf<Channel>()
    private val timeFormatter = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val dateFormatter = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())
    private val calendar = Calendar.getInstance()

    private fun onChannelClicked(item: Channel) {
        notifyDataSetChanged()
        onItemClick(item)
    }

    private fun setActiveItem(newActiveItem: Boolean, newActiveItemPosition: Int) {
        channels[newActiveItemPosition].isActive = newActiveItem
        notifyItemChanged(newActiveItemPosition)
        channels.forEachIndexed { index, channel ->

            if (index != newActiveItemPosition && channel.isActive) {
                channel.isActive = false
                notifyItemChanged(index)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addAll(channels: List<Channel>, cleanBeforeAdding: Boolean) {
        if (cleanBeforeAdding) {
            this.channels.clear()
        }

        this.channels.addAll(channels)
        this.channels.sortWith(compareByDescending<Channel> { it.isPinned }.thenByDescending { it.lastMessage?.date })
        notifyDataSetChanged()
    }

    override fun getItemCount() = channels.size
    fun onBackstackChanged() {
        notifyDataSetChanged()
    }

    fun onChatItemChanged(pair: Pair<Channel, ChatMessage>) {
        val position = channels.indexOfFirst { it.externalId == pair.first.externalId }
        if (position > -1) {
            pair.first.lastMessage = pair.second
            pair.first.unreadMessagesCount++
            channels.sortWith(compareByDescending<Channel> { it.isPinned }.thenByDescending { it.lastMessage?.date })
            notifyDataSetChanged()
        }
    }

    fun onPttItemChanged(pair: Pair<Channel, ContactTransmissionChangedEvent>) {
        val position = channels.indexOfFirst { it.externalId == pair.second.contactId }
        if (position > -1) {
            channels.sortWith(compareByDescending<Channel> { it.isPinned }.thenByDescending { it.lastConversionTime })
            notifyDataSetChanged()
        }
    }

    fun openChannelByIncidentId(incidentId: Long) {
        val channel = channels.firstOrNull { it.entityId == incidentId }
        if (channel != null) {
            onChannelClicked(channel);
        }
    }

    inner class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnCreateContextMenuListener {

        fun formatDate(date: Date): String {
            // Start of the current day
            calendar.timeInMillis = System.currentTimeMillis()
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return if (date.after(calendar.time)) {
                timeFormatter.format(date)
            } else {
                dateFormatter.format(date)
            }
        }

        @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
        fun bind(position: Int) {
            val item = channels[position]

            val nameTextView =
                itemView.findViewById<TextView>(R.id.channelNameTextView)
            val lastMessageTextView =
                itemView.findViewById<TextView>(R.id.channelLastMessageTextView)
            val lastMessageTimeTextView =
                itemView.findViewById<TextView>(R.id.channelLastMessageTimeTextView)
            val lastMessagePttImageView =
                itemView.findViewById<ImageView>(R.id.channelLastMessagePttImageView)
            val lastMessageChatImageView =
                itemView.findViewById<ImageView>(R.id.channelLastMessageChatImageView)
            val badgeTextView = itemView.findViewById<TextView>(R.id.channelBadgeTextView)

            val channelIcon = itemView.findViewById<ImageView>(R.id.channelIconImageView)
            val channelIndicatorIcon =
                itemView.findViewById<ImageView>(R.id.channelIndicatorIconImageView)
            val muteSpeakerIcon =
                itemView.findViewById<ImageView>(R.id.channelMuteSpeakerImageView)
            val muteNotificationIcon =
                itemView.findViewById<ImageView>(R.id.channelMuteNotificationImageView)
            val pinIcon =
                itemView.findViewById<ImageView>(R.id.channelPinImageView)
            itemView.setBackgroundColor(
                context.resources.getColor(
                    if (item.isActive) R.color.activeIsChannel else (if (item.isSelected) R.color.channelSelectedItem else R.color.inActiveChannel),
                    null
                )
            )

            muteNotificationIcon.setImageResource(
                if (item.isMuteNotifications)
                    R.drawable.ic_brownish_bell_outline_24dp
                else
                    R.drawable.ic_bell_white_24dp
            )

            pinIcon.setImageResource(
                if (item.isPinned)
                    R.drawable.ic_channel_pin
                else
                    R.drawable.ic_channel_unpin
            )

            muteSpeakerIcon.setImageResource(
                if (item.isMuteSpeaker)
                    R.drawable.ic_speaker_off_grey_24dp
                else
                    R.drawable.ic_speaker_speaking_grey_24dp
            )
            pinIcon.setOnClickListener {
                viewModel.switchChannelPinned(item)
                    .observe(viewLifecycleOwner) {
                        when {
                            it.isSuccess -> {
                                pinIcon.setImageResource(
                                    if (item.isPinned)
                                        R.drawable.ic_channel_pin
                                    else
                                        R.drawable.ic_channel_unpin
                                )
                                channels.sortWith(compareByDescending<Channel> { it.isPinned }.thenByDescending { it.lastMessage?.date })
                                notifyDataSetChanged()
                                recyclerView.scrollToPosition(0)
                            }

                            else -> viewModel.getChannelErrorsLiveData().setValue(
                                ReporterAlert(
                                    R.string.channelPinErrorTitle,
                                    R.string.channelPinErrorMessage,
                                    R.string.ok,
                                    R.string.cancel,
                                    R.drawable.ic_general_error,
                                    false,
                                    true,
                                    value = item.name
                                )
                            )
                        }
                    }
            }


            muteNotificationIcon.setOnClickListener {

                viewModel.switchChannelNotificationsMuted(item)
                    .observe(viewLifecycleOwner) {
                        muteNotificationIcon.setImageResource(
                            if (item.isMuteNotifications)
                                R.drawable.ic_brownish_bell_outline_24dp
                            else
                                R.drawable.ic_bell_white_24dp
                        )
                    }
            }
            muteSpeakerIcon.setOnClickListener {
                viewModel.switchChannelSpeakerMuted(item)
                    .observe(viewLifecycleOwner) {
                        muteSpeakerIcon.setImageResource(
                            if (item.isMuteSpeaker)
                                R.drawable.ic_speaker_off_grey_24dp
                            else
                                R.drawable.ic_speaker_speaking_grey_24dp
                        )
                    }
            }

            nameTextView.text = item.name
            lastMessageTextView.text = ""
            lastMessageTimeTextView.text = ""
            lastMessagePttImageView.visibility = View.GONE
            lastMessageChatImageView.visibility = View.GONE

            item.lastMessage?.let {
                if (it.message != null) {

                    var fromDisplayName = when {
                        it.fromId == viewModel.getExternalUserId() -> {
                            LocalizedStrings.getString(context, R.string.me)
                        }
                        else -> it.fromDisplayName
                    }
                    // Fall back to the contact's display name when the sender name is missing or undefined
                    fromDisplayName = run {
                        if (LocalizedStrings.getString(context, R.string.me) != fromDisplayName && fromDisplayName.isNullOrEmpty() || fromDisplayName.equals(
                                "undefined",
                                true
                            )
                        )
                            viewModel.getDisplayName(it.fromId) ?: LocalizedStrings.getString(
                                context,
                                R.string.undefinedContact
                            )
                        else
                            fromDisplayName
                    }

                    if (it.chatAttachment?.playbackUrl != null) {
                        lastMessagePttImageView.visibility = View.VISIBLE
                        lastMessageChatImageView.visibility = View.GONE
                        lastMessageTextView.text =
                            (it.chatAttachment?.duration?.div(1000)?.let { seconds ->
                                "${seconds} ${LocalizedStrings.getString(context, R.string.secs)}: "
                            } ?: "") + " " + fromDisplayName

                    } else {
                        lastMessagePttImageView.visibility = View.GONE
                        lastMessageChatImageView.visibility = View.VISIBLE
                        lastMessageTextView.text = "$fromDisplayName: ${it.message}"
                    }


                    lastMessageTimeTextView.text = formatDate(it.date)
                }
            }
            if (item.unreadMessagesCount > 0) {
                badgeTextView.visibility = View.VISIBLE

            } else {
                badgeTextView.visibility = View.GONE
            }
            item.channelIcon?.let {

                if (it.isNotEmpty()) {
                    Glide.with(context)
                        .load(item.channelIcon)
                        .error(R.drawable.ptt_group_budge)
                        .placeholder(R.drawable.ring_progress)
                        .circleCrop()
                        .into(channelIcon)

                    channelIndicatorIcon.setImageResource(
                        when (item.theChannelType) {
                            Channel.Type.Group -> R.drawable.ptt_group_budge
                            Channel.Type.Chat -> R.drawable.ptt_chat_budge
                            Channel.Type.Incident -> R.drawable.ptt_incident_budge
                        }
                    )
                    channelIndicatorIcon.visibility = View.VISIBLE
                } else {

                    channelIcon.setImageResource(
                        when (item.theChannelType) {
                            Channel.Type.Group -> R.drawable.ptt_group_budge
                            Channel.Type.Chat -> R.drawable.ptt_chat_budge
                            Channel.Type.Incident -> R.drawable.ptt_incident_budge
                        }
                    )
                    channelIndicatorIcon.visibility = View.INVISIBLE
                }
            } ?: let {
                channelIcon.setImageResource(
                    when (item.theChannelType) {
                        Channel.Type.Group -> R.drawable.ptt_group_budge
                        Channel.Type.Chat -> R.drawable.ptt_chat_budge
                        Channel.Type.Incident -> R.drawable.ptt_incident_budge
                    }
                )
                channelIndicatorIcon.visibility = View.INVISIBLE
            }
            itemView.setOnLongClickListener {
                viewModel.setSelectedChannel(item)
                true
            }

            itemView.setOnClickListener {
                onChannelClicked(item)


            }

        }

        override fun onCreateContextMenu(
            menu: ContextMenu?,
            v: View?,
            menuInfo: ContextMenu.ContextMenuInfo?
        ) {
            menu?.let {
                it.setHeaderTitle("Select Action")
                val edit = it.add(Menu.NONE, v!!.id, 0, "Edit")
                val delete = it.add(Menu.NONE, v.id, 1, "Delete")

                edit.setOnMenuItemClickListener { item ->
                    onContextMenuItemClick.invoke(item, adapterPosition)
                }

                delete.setOnMenuItemClickListener { item ->
                    onContextMenuItemClick.invoke(item, adapterPosition)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.channel_item_layout, parent, false)
        return ChannelViewHolder(itemView)
    }
}
