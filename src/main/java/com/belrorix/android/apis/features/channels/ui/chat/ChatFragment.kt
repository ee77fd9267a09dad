/*
 * Shows one channel's chat inside a parent ChannelsFragment. It reads the channel from its
 * arguments, asks the ChannelsViewModel for the channel details and message history, and on
 * success sets up the header, message list, send box, incoming-message observer and member list in
 * that order. The view model belongs to the parent fragment, so the chat-screen flag and the
 * channel chosen for talking are shared with it; they are set in onAttach and onViewCreated and
 * cleared in onDetach. A sent message is pushed into the same live data that carries incoming
 * messages, so one observer adds both to the adapter. Keyboard insets toggle the parent's
 * push-to-talk bar, and incident events from IncidentChangeRegistrar reload or close the screen.
 */
package com.belrorix.android.apis.features.channels.ui.chat

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.channels.model.Channel
import com.belrorix.android.apis.features.channels.model.ChannelDetails
import com.belrorix.android.apis.features.channels.presentation.ChannelsViewModel
import com.belrorix.android.apis.features.channels.ui.ChannelsHelper
import com.belrorix.android.apis.features.channels.ui.ChannelsTalkButtonFragment
import com.belrorix.android.apis.features.channels.ui.channel.ChannelsFragment
import com.belrorix.android.apis.features.channels.ui.members.MembersAdapter
import com.belrorix.android.apis.features.reporter.model.ReporterAlert
import com.belrorix.android.apis.model.mission.IncidentChangeRegistrar
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.resource.Resource
import com.pelberen.sdk.models.chat.ChatMessage

import app.databinding.ChatFragmentBinding
import strings.getLocalizedString

class ChatFragment : CustomArgsFragment(), IncidentChangeRegistrar.OnIncidentChangeListener {

    companion object {

        /**
         * Argument keys written by newInstance and read back in onCreate and onViewCreated; the
         * channel is stored both as separate fields and as a whole parcelable.
         */
        private const val ARG_NF_ENTITY_ID = "entityId"
        private const val ARG_SYNCH_CONTACT_ID = "externalId"
        private const val ARG_CHANNEL_TYPE = "arg_channel_type"
        private const val ARG_CHANNEL = "arg_channel"

        /**
         * Stores the channel in the arguments bundle rather than in fields, so the values survive
         * when the system recreates the fragment.
         */
        fun newInstance(channel: Channel): ChatFragment {
            return ChatFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_NF_ENTITY_ID, channel.entityId)
                    putString(ARG_SYNCH_CONTACT_ID, channel.externalId)
                    putString(ARG_CHANNEL_TYPE, channel.channelType)
                    putParcelable(ARG_CHANNEL, channel)
                }
            }
        }
    }

    private var _binding: ChatFragmentBinding? = null

    /**
     * Non-null view of _binding; it throws NullPointerException if read before onCreateView
     * assigns _binding.
     */
    private val binding get() = _binding!!

    /**
     * Owned by the parent fragment, so this fragment gets the same ChannelsViewModel instance as
     * the parent and any sibling that uses the parent as owner.
     */
    private val viewModel: ChannelsViewModel by viewModels(ownerProducer = { requireParentFragment() })

    private lateinit var channelsHelper: ChannelsHelper

    /**
     * Looked up on every access. It needs the parent to be a ChannelsFragment whose view exists
     * and whose pttBottomBarFragment container holds a ChannelsTalkButtonFragment; otherwise the
     * cast or requireView throws.
     */
    private val channelsTalkButtonFragment: ChannelsTalkButtonFragment
        get() = (requireParentFragment() as ChannelsFragment).requireView().findViewById<FragmentContainerView>(R.id.pttBottomBarFragment).getFragment()

    /**
     * Channel external id used by the incoming-message filter; onViewCreated declares a local with
     * the same name, which does not touch this field.
     */
    private lateinit var externalId: String

    /**
     * Assigned only in initChatMessagesView, on a successful load; the incoming-message observer
     * reads it and is registered after that call.
     */
    private lateinit var adapter: ChatAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs only when arguments exist; without them externalId stays uninitialized, and a
        // missing key falls back to an empty string.
        arguments?.apply {
            externalId = requireArguments().getString(ARG_SYNCH_CONTACT_ID) ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ChatFragmentBinding.inflate(inflater, container, false)

        channelsHelper = ChannelsHelper(requireContext())

        // The IME inset bottom is the keyboard height, so a value above zero means the keyboard is
        // showing.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val b = insets.getInsets(WindowInsetsCompat.Type.ime())
            val isKeyboardVisible = b.bottom > 0

            (requireParentFragment() as ChannelsFragment).view?.apply {
                // While typing, the parent's push-to-talk bar is hidden and the spacer below the
                // text input is shown; closing the keyboard reverses both.
                findViewById<FragmentContainerView>(R.id.pttBottomBarFragment).apply {
                    visibility = if (isKeyboardVisible) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }

                binding.chatTextInputContainer.keyboardSpacer.visibility =
                    if (isKeyboardVisible) View.VISIBLE else View.GONE
            }

            // Pads the root by the keyboard height so the input stays above it, for example 800 px
            // while open and 0 once closed; returning CONSUMED stops the insets from reaching
            // child views.
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, b.bottom)
            WindowInsetsCompat.CONSUMED
        }

        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed; back
        // first pops this fragment's own child back stack and only then lets the activity handle
        // it.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (childFragmentManager.backStackEntryCount > 0) {
                        childFragmentManager.popBackStack()
                    } else {
                        //Remove callback. It is important as not to create recurrent loop. If you don't remove it then onBackPressed is called again which calls again handleOnBackPressed.
                        isEnabled = false
                        requireActivity().onBackPressed()
                    }
                }
            })

        // Registered each time the view is created; onDetach removes it.
        IncidentChangeRegistrar.register(this)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments become an empty string, 0L or a null channel.
        val externalId = arguments?.getString(ARG_SYNCH_CONTACT_ID) ?: ""
        val nfEntityId = arguments?.getLong(ARG_NF_ENTITY_ID) ?: 0L
        val channelType = arguments?.getString(ARG_CHANNEL_TYPE) ?: ""
        val channel = arguments?.getParcelable<Channel>(ARG_CHANNEL)

        // Set before loading so the parent's talk action targets this channel; onDetach clears it.
        viewModel.setChatChannelForTalking(channel)

        // An entity id of 0 is treated as invalid. No data is loaded, and the dialog's OK pops the
        // parent back stack to leave the chat.
        if (nfEntityId.toInt() == 0) {
            channelsHelper.showErrorDialog(
                ReporterAlert(
                    title = R.string.error,
                    body = R.string.entityIdGeneralErrorMessage,
                    yes = R.string.ok,
                    no = R.string.cancel,
                    icon = R.drawable.ic_general_error,
                    hasNoButton = false,
                    hasCloseButton = false,
                    yesAction = { parentFragmentManager.popBackStack() },
                )
            )
        } else {
            (parentFragment as ChannelsFragment).showProgress(R.string.channelLoadingMessagesProgressMessage)

            // Order matters on success: the adapter must exist before the incoming-message
            // observer uses it, and unread messages are reset only after the history is shown.
            viewModel.getChannelDetailsAndChatMessages(channelType, nfEntityId, externalId)
                .observe(viewLifecycleOwner) {
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            val channelDetailsAndChatMessages =
                                it.data as Pair<ChannelDetails, List<ChatMessage>>
                            initChannelDetailsView(channelDetailsAndChatMessages.first)
                            initChatMessagesView(viewModel.getExternalUserId(), channelDetailsAndChatMessages)
                            initSubmitChatTextMessage(channelDetailsAndChatMessages.first)
                            initIncomingMessagesListener(channelDetailsAndChatMessages.first)
                            (parentFragment as ChannelsFragment).hideProgress()
                            viewModel.resetUnreadMessages(externalId)

                            initChannelMembersView(channelDetailsAndChatMessages.first)
                        }

                        else -> {
                            (parentFragment as ChannelsFragment).hideProgress()

                            channelsHelper.showErrorDialog(
                                ReporterAlert(
                                    title = R.string.error,
                                    body = R.string.chatGeneralErrorMessage,
                                    yes = R.string.ok,
                                    no = R.string.cancel,
                                    icon = R.drawable.ic_general_error,
                                    hasNoButton = false,
                                    hasCloseButton = false,
                                    yesAction = { parentFragmentManager.popBackStack() },
                                )
                            )
                        }
                    }
                }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Uses setValue, so like onDetach it must run on the main thread; the flag stays true
        // until onDetach sets it back to false.
        viewModel.getChatScreenOnLiveData().value = true
    }

    override fun onDetach() {
        viewModel.getChatScreenOnLiveData().value = false
        viewModel.setChatChannelForTalking(null)

        IncidentChangeRegistrar.remove(this)

        super.onDetach()
    }

    private fun initChannelDetailsView(channelDetails: ChannelDetails) {

        // With an icon URL, Glide loads it circle-cropped, shows a progress ring while loading and
        // the group badge on error, and the type badge is shown on top as an indicator.
        if (!channelDetails.icon.isNullOrEmpty()) {
            Glide.with(requireContext())
                .load(channelDetails.icon)
                .circleCrop()
                .placeholder(R.drawable.ring_progress)
                .error(R.drawable.ptt_group_budge)
                .into(binding.chatGroupChannelContainer.channelAvatarContainer.channelIconImageView)

            binding.chatGroupChannelContainer.channelAvatarContainer.channelIndicatorIconImageView.apply {
                visibility = View.VISIBLE
                // The when is used as a value, so it must cover every Channel.Type; adding a type
                // needs a new branch here and in the else branch below.
                setImageResource(
                    when (channelDetails.channelType) {
                        Channel.Type.Group -> R.drawable.ptt_group_budge
                        Channel.Type.Chat -> R.drawable.ptt_chat_budge
                        Channel.Type.Incident -> R.drawable.ptt_incident_budge
                    }
                )
            }
        } else {
            // Without an icon, show the channel type badge as the group icon itself
            binding.chatGroupChannelContainer.channelAvatarContainer.channelIndicatorIconImageView.visibility = View.INVISIBLE
            binding.chatGroupChannelContainer.channelAvatarContainer.channelIconImageView.setImageResource(
                when (channelDetails.channelType) {
                    Channel.Type.Group -> R.drawable.ptt_group_budge
                    Channel.Type.Chat -> R.drawable.ptt_chat_budge
                    Channel.Type.Incident -> R.drawable.ptt_incident_budge
                }
            )
        }

        binding.chatGroupChannelContainer.channelNameTextView.text = channelDetails.name

        binding.chatGroupChannelContainer.channelTypeTextView.text =
            getLocalizedString(channelDetails.channelType.stringRes)

        binding.chatGroupChannelContainer.channelMembersCountTextView.text =
            getLocalizedString(
                R.string.channelMembersCount,
                channelDetails.membersCount
            )

        // Keeps the parent's talk button in step with the member count shown in this header.
        channelsTalkButtonFragment.setMemberCount(channelDetails.membersCount)

        // Hidden by default and shown only when the creator id matches a member with a non-empty
        // user name.
        binding.chatGroupChannelContainer.channelCreatorTextView.visibility = View.GONE

        val creatorGroupMember =
            channelDetails.groupMembers.firstOrNull { f -> f.userId == channelDetails.creatorId }

        if (creatorGroupMember != null && !creatorGroupMember.userName.isNullOrEmpty()) {
            binding.chatGroupChannelContainer.channelCreatorTextView.text =
                getLocalizedString(R.string.channelCreatedBy, creatorGroupMember.userName)
            binding.chatGroupChannelContainer.channelCreatorTextView.visibility = View.VISIBLE
        }

        // The members toggle appears only when the channel has members.
        binding.chatGroupChannelContainer.channelMembersImageView.apply {
            visibility =
                if (channelDetails.groupMembers.isNotEmpty()) View.VISIBLE else View.GONE

            // Each tap flips the ViewSwitcher between children 0 and 1 and swaps the toggle icon
            // to match.
            setOnClickListener {
                if (binding.chatMembersViewSwitcher.displayedChild == 0) {
                    binding.chatMembersViewSwitcher.displayedChild = 1
                    binding.chatGroupChannelContainer.channelMembersImageView.setImageResource(R.drawable.ic_channel_chat_small)
                } else {
                    binding.chatMembersViewSwitcher.displayedChild = 0
                    binding.chatGroupChannelContainer.channelMembersImageView.setImageResource(R.drawable.ic_channel_small)
                }
            }
        }

        // The mute controls are wired only when the view model finds the channel by external id;
        // otherwise they keep their layout defaults.
        viewModel.getChannel(channelDetails.externalId)?.also { channel ->
            setSpeakerMuteIcon(channel)

            binding.chatGroupChannelContainer.channelMuteSpeakerImageView.setOnClickListener {
                // The icon is redrawn from the same channel instance after the switch result
                // arrives, so it shows whatever mute state that object then holds.
                viewModel.switchChannelSpeakerMuted(channel).observe(viewLifecycleOwner) {
                    setSpeakerMuteIcon(channel)
                }
            }

            setNotificationMuteIcon(channel)

            binding.chatGroupChannelContainer.channelMuteNotificationsImageView.setOnClickListener {
                viewModel.switchChannelNotificationsMuted(channel).observe(viewLifecycleOwner) {
                    setNotificationMuteIcon(channel)
                }
            }
        }
    }

    /**
     * Always makes the button visible and picks the icon from the channel's speaker-mute flag.
     */
    private fun setSpeakerMuteIcon(channel: Channel) {
        binding.chatGroupChannelContainer.channelMuteSpeakerImageView.apply {
            visibility = View.VISIBLE
            setImageResource(
                if (channel.isMuteSpeaker) {
                    R.drawable.ic_speaker_off_grey_24dp
                } else {
                    R.drawable.ic_speaker_speaking_grey_24dp
                }
            )
        }
    }

    /**
     * Always makes the button visible and picks the bell icon from the channel's notification-mute
     * flag.
     */
    private fun setNotificationMuteIcon(channel: Channel) {
        binding.chatGroupChannelContainer.channelMuteNotificationsImageView.apply {
            visibility = View.VISIBLE
            setImageResource(
                if (channel.isMuteNotifications) {
                    R.drawable.ic_brownish_bell_outline_24dp
                } else {
                    R.drawable.ic_bell_white_24dp
                }
            )
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initChannelMembersView(channelDetails: ChannelDetails) {
        with(binding.channelMembersRecyclerView) {
            layoutManager = LinearLayoutManager(context)
            // The members adapter gets the full channel details and this fragment as lifecycle
            // owner, and it is attached to the list right after it is built.
            val membersAdapter = MembersAdapter(
                context = requireContext(),
                viewModel = viewModel,
                viewLifecycleOwner = this@ChatFragment,
                channelDetails = channelDetails
            )
            membersAdapter.notifyDataSetChanged()
            adapter = membersAdapter
        }
    }

    /**
     * The externalId parameter here is the user's external id from the view model, not the channel
     * id held in the field of the same name.
     */
    private fun initChatMessagesView(
        externalId: String,
        channelAndChatDetails: Pair<ChannelDetails, List<ChatMessage>>
    ) {
        val chatMessagesRecyclerView = binding.chatMessagesRecyclerView
        chatMessagesRecyclerView.layoutManager = LinearLayoutManager(context)
        adapter = ChatAdapter(
            externalId = externalId,
            viewModel = viewModel,
            viewLifecycleOwner = this@ChatFragment,
            recyclerView = chatMessagesRecyclerView,
            channelAndChatDetails = channelAndChatDetails
        )

        binding.noMessagesYetTextView.text = getLocalizedString(R.string.noMessagesYet)

        // With no history the placeholder is shown; otherwise addAll is called with no arguments
        // after the adapter received the pair in its constructor.
        if (channelAndChatDetails.second.isEmpty()) {
            binding.noMessagesYetContainer.visibility = View.VISIBLE
        } else {
            adapter.addAll()
        }

        (parentFragment as ChannelsFragment).hideProgress()

        // The adapter is attached only after its initial contents are set.
        chatMessagesRecyclerView.adapter = adapter
    }

    private fun initIncomingMessagesListener(channelDetails: ChannelDetails) {
        // Messages are matched to this chat by channel external id, ignoring case; messages for
        // other channels are dropped.
        viewModel.getIncomingChatTransmissionLiveData().observe(viewLifecycleOwner) { incomingChatMessage ->
            val isMyChannel =
                incomingChatMessage.first.externalId.equals(externalId, ignoreCase = true)

            if (isMyChannel) {
                // The first message to arrive hides the placeholder. After the add, it scrolls to
                // itemCount - 1; for example, one item gives position 0.
                if (adapter.itemCount == 0) {
                    binding.noMessagesYetContainer.visibility = View.INVISIBLE
                }

                adapter.add(viewModel.getExternalUserId(), incomingChatMessage.second)
                binding.chatMessagesRecyclerView.scrollToPosition(adapter.itemCount - 1)
            }
        }
    }

    private fun initSubmitChatTextMessage(channelDetails: ChannelDetails) {
        binding.chatTextInputContainer.channelsSentChatMessageEditText.apply {
            // Each text change sets the send button's state, so it is enabled only for text that
            // is not blank; "   " leaves it disabled and unclickable.
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val message = s?.toString()
                    if (!message.isNullOrBlank()) {
                        binding.chatTextInputContainer.channelsSentChatMessageImageView.run {
                            setImageResource(R.drawable.channels_submit_chat_message_enabled)
                            isClickable = true
                            isEnabled = true
                        }
                    } else {
                        binding.chatTextInputContainer.channelsSentChatMessageImageView.run {
                            setImageResource(R.drawable.channels_submit_chat_message_disabled)
                            isClickable = false
                            isEnabled = false
                        }
                    }
                }

            })
            // Sends the whole current text. The result is observed per click; success clears the
            // input, and failure shows the server's message resource or a default one.
            binding.chatTextInputContainer.channelsSentChatMessageImageView.setOnClickListener {
                viewModel.sendMessage(
                    channelDetails = channelDetails,
                    message = text.toString()
                ).observe(viewLifecycleOwner) {
                    if (it.status == Resource.Status.SUCCESS) {
                        // Clearing the text fires afterTextChanged with an empty value, which
                        // disables the send button again.
                        setText("")

                        with(binding.chatMessagesRecyclerView) {
                            scrollToPosition(
                                (binding.chatMessagesRecyclerView.adapter as ChatAdapter).itemCount - 1
                            )

                            // The sent message is published on the same live data as incoming
                            // ones, paired with the channel; its observer here adds it to the chat.
                            // Nothing is published if the channel isn't found.
                            viewModel.getChannel(channelDetails.externalId)?.also { channel ->
                                viewModel.getIncomingChatTransmissionLiveData().value =
                                    Pair(channel, it.data as ChatMessage)
                            }
                        }
                    } else {
                        // The error dialog's OK does nothing, so the typed text stays in place
                        // after a failed send.
                        channelsHelper.showErrorDialog(
                            ReporterAlert(
                                title = R.string.error,
                                body = it.messageRes
                                    ?: R.string.chat_message_send_failed,
                                yes = R.string.ok,
                                no = R.string.cancel,
                                icon = R.drawable.ic_general_error,
                                hasNoButton = false,
                                hasCloseButton = false,
                                yesAction = {},
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * On NATIVE_INCIDENT_CHANGE, a detach and then an attach in two transactions destroy and
     * rebuild the view, so onCreateView and onViewCreated run again and reload the data; onDetach
     * is not called by this. On NATIVE_INCIDENT_CLOSE the chat is popped off the back stack.
     */
    override fun onIncidentChange(eventType: IncidentChangeRegistrar.Event, incidentId: Long, statusId: Int) {
        if (eventType == IncidentChangeRegistrar.Event.NATIVE_INCIDENT_CHANGE) {
            fragmentManager?.beginTransaction()?.detach(this)?.commit()
            fragmentManager?.beginTransaction()?.attach(this)?.commit()
        } else if (eventType == IncidentChangeRegistrar.Event.NATIVE_INCIDENT_CLOSE) {
            fragmentManager?.popBackStack()
        }
    }

    /**
     * Shows the message text in a long toast; a null message shows an empty toast.
     */
    fun onItemClick(chatMessage: ChatMessage) {
        Toast.makeText(requireContext(), chatMessage.message ?: "", Toast.LENGTH_LONG).show()
    }

}
