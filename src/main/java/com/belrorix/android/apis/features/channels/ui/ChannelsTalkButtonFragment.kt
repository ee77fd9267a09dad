/*
 * Runs a push-to-talk bottom bar that shares its parent fragment's ChannelsViewModel, so channel
 * selection, mute state and incoming transmissions flow from that view model into this view.
 * onCreateView inflates the binding, builds the Holder and ChannelsHelper, then wires the mute
 * buttons and the talk button through setupBottomBar. onViewCreated adds observers for load
 * status, selection, incoming PTT and chat events, chat-screen visibility and mute changes.
 * Pressing the talk button calls startTalk and releasing it calls stopTalk, while the two mute
 * buttons toggle every channel's speaker or notifications and swap their icons when the returned
 * LiveData reports. selectedChannel keeps the last selection so later mute events can dim or
 * re-enable the talk button.
 */
package com.belrorix.android.apis.features.channels.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.skyfishjy.library.RippleBackground
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.channels.model.Channel
import com.belrorix.android.apis.features.channels.presentation.ChannelsViewModel
import com.belrorix.android.apis.features.reporter.model.ReporterAlert
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.resource.Resource
import app.databinding.ChannelsTalkButtonBinding
import com.pelberen.sdk.models.TransmissionType
import com.pelberen.sdk.models.chat.ChatMessage
import strings.getLocalizedString
import voipevents.ContactTransmissionChangedEvent

class ChannelsTalkButtonFragment : CustomArgsFragment() {

    companion object {
        private const val LOG_TAG = "ChannelsTalkButtonFragment"
    }

    /**
     * Set in onCreateView; the binding getter uses !!, so reading it before inflation throws a
     * NullPointerException.
     */
    private var _binding: ChannelsTalkButtonBinding? = null
    private val binding get() = _binding!!

    /**
     * The owner producer is the parent fragment, so this fragment and its parent share one view
     * model instance; requireParentFragment throws if this fragment is not hosted as a child
     * fragment.
     */
    private val viewModel: ChannelsViewModel by viewModels({ requireParentFragment() })

    /**
     * Assigned in onCreateView, so any holder access before then, including setMemberCount, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var holder: Holder
    private lateinit var channelsHelper: ChannelsHelper
    /**
     * Null until the first selection arrives; the mute observers in onViewCreated do nothing for
     * the talk button while it is null.
     */
    private var selectedChannel: Channel? = null

    /**
     * A speaker-muted channel gets a disabled talk button at half opacity (0.5), and an unmuted
     * one gets it enabled at 1. This is applied on selection and again on every mute event that
     * concerns the selected channel.
     */
    private fun handleButtonStateIfChannelMuted(channel: Channel) {
        if (channel.isMuteSpeaker) {
            // disable regular button
            holder.pttImageButton.isEnabled = false
            holder.pttImageButton.alpha = .5f
        } else {
            holder.pttImageButton.isEnabled = true
            holder.pttImageButton.alpha = 1f
        }
    }

    /**
     * Only SUCCESS changes anything: the speaker icon is recomputed from
     * areAllChannelsSpeakerMuted. LOADING and other statuses leave the current icon, such as the
     * progress icon set by a tap, in place.
     */
    private fun onChannelLoadStatus(it: Pair<Resource.Status, Int>) {
        when (it.first) {
            Resource.Status.SUCCESS -> {
                if (viewModel.areAllChannelsSpeakerMuted()) {
                    holder.pttMuteSpeakerImageButton.setImageResource(R.drawable.ic_speaker_off_white_24dp)
                } else {
                    holder.pttMuteSpeakerImageButton.setImageResource(R.drawable.ic_speaker_speaking_white_24dp)
                }
            }
            else -> {

            }
        }
    }

    /**
     * The when has no else branch, so a new Channel.Type value will not compile until it is given
     * a drawable here and in the two incoming handlers.
     */
    private fun onChannelSelected(it: Channel) {
        holder.channelNameTextView.text = it.name
        val image = when (it.theChannelType) {
            Channel.Type.Group -> R.drawable.ic_channel_group_small
            Channel.Type.Incident -> R.drawable.ic_channel_incident_small
            Channel.Type.Chat -> R.drawable.ic_channel_chat_small
        }
        holder.channelNameImageView.setImageResource(image)
        holder.channelNameImageView.setColorFilter(ContextCompat.getColor(this.requireContext(), R.color.white))
        selectedChannel = it
        handleButtonStateIfChannelMuted(it)
    }

    /**
     * Shows the banner, picks a sender name, labels the channel, then starts the fade in
     * onIncomingTextMessage. The name is fromDisplayName unless it is null, empty or "undefined"
     * in any letter case. Otherwise it is looked up by fromId, falling back to the localized
     * undefinedContact text. Only when fromId is null is stringId used.
     */
    private fun onIncomingChatTransmissionTalkButton(it: Pair<Channel, ChatMessage>) {
        binding.incomingTransmissionContainer.visibility = View.VISIBLE

        var contactName: String? = it.second.fromDisplayName
        // Example: fromDisplayName "UNDEFINED" and fromId "42" with no known name gives the
        // undefinedContact text; that value is non-null, so the stringId branch is skipped.
        if (contactName.isNullOrEmpty() || contactName.equals("undefined", true)) {
            val fromId = it.second.fromId
            if (fromId != null) {
                contactName = viewModel.getDisplayName(fromId)
                    ?: requireContext().getLocalizedString(R.string.undefinedContact)
            }
            if (fromId == null || contactName == null) {
                contactName = viewModel.getDisplayName(it.second.stringId)
                    ?: "Undefined contact"
            }
        }
        binding.activeContactTextView.text = contactName
        binding.activeContactImageView.setImageResource(R.drawable.ic_channel_chat_small)

        binding.activeChannelImageView.setImageResource(
            when (it.first.theChannelType) {
                Channel.Type.Group -> R.drawable.ic_channel_group_small
                Channel.Type.Incident -> R.drawable.ic_channel_incident_small
                Channel.Type.Chat -> R.drawable.ic_channel_chat_small
            }
        )
        binding.activeChannelTextView.text = it.first.name

        onIncomingTextMessage()
    }

    /**
     * BusyAudio events return before any view changes, so they neither show nor hide the banner.
     */
    private fun onIncomingPttTransmissionTalkButton(it: Pair<Channel, ContactTransmissionChangedEvent>) {
        if (it.second.transmissionType == TransmissionType.BusyAudio) {
            return
        }

        // Forces full opacity, because the chat fade-in animates this same container's alpha
        // starting from 0.
        binding.incomingTransmissionContainer.alpha = 1f

        // only show the transmission widget while there is an active transmission
        binding.incomingTransmissionContainer.visibility =
            if (it.second.isIncoming && it.second.transmissionType != TransmissionType.None) View.VISIBLE else View.GONE

        //if the transmission ended or the channel is not selected, the overlapping container will be gone
        binding.pttButtonOverlappingContainer.visibility =
            if (ChannelsHelper.isTransmissionEnded(it.second) || !it.first.isSelected) View.GONE else View.VISIBLE

        // get contact name
        var contactName: String? = it.second.displayName
        // Same fallback order as the chat handler but with activeContactId and then contactId, and
        // both fallbacks use the localized undefinedContact text.
        if (contactName.isNullOrEmpty() || contactName.equals("undefined", true)) {
            contactName = it.second.displayName
            if (contactName.isNullOrEmpty() || contactName.equals("undefined", true)) {
                val fromId = it.second.activeContactId
                if (fromId != null) {
                    contactName = viewModel.getDisplayName(fromId)
                        ?: requireContext().getLocalizedString(R.string.undefinedContact)
                }
                if (fromId == null || contactName == null) {
                    contactName = viewModel.getDisplayName(it.second.contactId)
                        ?: requireContext().getLocalizedString(R.string.undefinedContact)
                }
            }
        }
        binding.activeContactTextView.text = contactName

        // The contact icon shows whether the transmitting session is muted, not the channel type.
        binding.activeContactImageView.setImageResource(
            if (it.second.isSessionMute) R.drawable.ic_channel_speaker_muted else R.drawable.ic_channel_speaker_unmuted
        )

        binding.activeChannelImageView.setImageResource(
            when (it.first.theChannelType) {
                Channel.Type.Group -> R.drawable.ic_channel_group_small
                Channel.Type.Incident -> R.drawable.ic_channel_incident_small
                Channel.Type.Chat -> R.drawable.ic_channel_chat_small
            }
        )
        binding.activeChannelTextView.text = it.first.name
    }

    /**
     * Each call builds a new sequence: alpha goes 0 to 1 over 500 ms, then after a 2000 ms start
     * delay visibility is animated from VISIBLE to GONE over 500 ms. The banner is therefore gone
     * about 3000 ms after the call.
     */
    @SuppressLint("Recycle")
    private fun onIncomingTextMessage() {

        val fadeInAnimator = ObjectAnimator.ofFloat(binding.incomingTransmissionContainer, "alpha", 0f, 1f)
        fadeInAnimator.duration = 500 // Adjust duration as desired
        fadeInAnimator.interpolator = AccelerateDecelerateInterpolator()

        // Fade out animator
        val fadeOutAnimator = ObjectAnimator.ofInt(binding.incomingTransmissionContainer, "visibility", View.VISIBLE, View.GONE)
        fadeOutAnimator.duration = 500 // Adjust duration as desired
        fadeOutAnimator.interpolator = AccelerateDecelerateInterpolator()
        fadeOutAnimator.startDelay = 2000 // Adjust delay as desired

        // Combine animations into an AnimatorSet
        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(fadeInAnimator, fadeOutAnimator)

        // Add a listener to track when the animation finishes (optional)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        // Start the animation
        animatorSet.start()
    }

    /**
     * Adds two observers to the same status LiveData; on SUCCESS one sets the bell icon and the
     * other the speaker icon. An outline bell means all notifications are muted. Because LiveData
     * replays its current value to a new observer, both icons are set from the existing status as
     * soon as the view lifecycle is started.
     */
    private fun setInitialState() {
        viewModel.getChannelLoadStatusLiveData().observe(viewLifecycleOwner) { result ->
            when (result.first) {
                Resource.Status.SUCCESS -> {
                    if (viewModel.areAllChannelsNotificationsMuted()) {
                        holder.pttMuteNotificationsImageButton.setImageResource(R.drawable.ic_bell_outline_white_24dp)
                    } else {
                        holder.pttMuteNotificationsImageButton.setImageResource(R.drawable.ic_bell_white_24dp)
                    }
                }
                else -> {

                }
            }
        }
        viewModel.getChannelLoadStatusLiveData().observe(viewLifecycleOwner) { result ->
            when (result.first) {
                Resource.Status.SUCCESS -> {
                    if (viewModel.areAllChannelsSpeakerMuted()) {
                        holder.pttMuteSpeakerImageButton.setImageResource(R.drawable.ic_speaker_off_white_24dp)
                    } else {
                        holder.pttMuteSpeakerImageButton.setImageResource(R.drawable.ic_speaker_speaking_white_24dp)
                    }
                }
                else -> {

                }
            }
        }
    }

    /**
     * Speaker toggle. The status LiveData is written directly, so it must be a MutableLiveData and
     * this runs on the main thread. The button is made non-clickable until the result arrives,
     * which blocks a second toggle from being started while one is in flight.
     */
    private fun setOnClickActions() {
        holder.pttMuteSpeakerImageButton.setOnClickListener {
            // Signal a loading state
            viewModel.getChannelLoadStatusLiveData().value =
                Pair(Resource.Status.LOADING, R.string.channelsMuteProgressMessage)

            // Make the button non-clickable during the loading state
            holder.pttMuteSpeakerImageButton.isClickable = false

            // isMuted is the state before the tap and the request is its negation. For example, if
            // all channels are muted, the code requests false, shows the unmute progress message
            // and, on failure, picks channelSpeakerMuteError.
            val isMuted = viewModel.areAllChannelsSpeakerMuted()
            val loadingMessage =
                if (isMuted) R.string.channelsUnmuteProgressMessage else R.string.channelsMuteProgressMessage
            viewModel.getChannelLoadStatusLiveData().value =
                Pair(Resource.Status.LOADING, loadingMessage)
            holder.pttMuteSpeakerImageButton.setImageResource(R.drawable.ic_update_progress)
            // Each tap observes a fresh LiveData returned by the view model, tied to
            // viewLifecycleOwner so the observer is removed with the view.
            val toggleMuteLiveData = viewModel.setAllChannelsSpeakerMuted(!isMuted)
            toggleMuteLiveData.observe(viewLifecycleOwner) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        // SUCCESS must carry non-null data, or !! throws. True means muted and
                        // selects the speaker-off icon.
                        val newMuteState = it.data!!
                        if (newMuteState) {
                            holder.pttMuteSpeakerImageButton.setImageResource(R.drawable.ic_speaker_off_white_24dp)
                        } else {
                            holder.pttMuteSpeakerImageButton.setImageResource(R.drawable.ic_speaker_speaking_white_24dp)
                        }

                        // Stop the loading state
                        // Make the button clickable again
                        holder.pttMuteSpeakerImageButton.isClickable = true
                    }

                    else -> {
                        // have a state for when there is an error
                        // display always an error of muting / un-muting

                        val title = R.string.error
                        val subtitle =
                            if (isMuted) R.string.channelSpeakerMuteError else R.string.channelSpeakerUnMuteError
                        val ok = R.string.ok
                        val cancel = R.string.cancel
                        val typeIcon = R.drawable.ic_general_error

                        // On any non-success status an error dialog is shown through
                        // ChannelsHelper. The icon is then set to the unmuted speaker whatever the
                        // earlier state was, and clicking is re-enabled.
                        channelsHelper.showErrorDialog(
                            ReporterAlert(
                                title,
                                subtitle,
                                ok,
                                cancel,
                                typeIcon,
                                false,
                                false
                            )
                        )

                        // reset the button icon
                        holder.pttMuteSpeakerImageButton.setImageResource(R.drawable.ic_speaker_speaking_white_24dp)
                        // Stop the loading state
                        // Make the button clickable again
                        holder.pttMuteSpeakerImageButton.isClickable = true
                    }
                }

                // Hide progress after the operation is completed
                viewModel.getChannelLoadStatusLiveData().value =
                    Pair(it.status, R.string.channelsMuteProgressMessage)
            }
        }

        // Notification toggle. Unlike the speaker toggle, it posts no loading status and keeps the
        // button clickable, so each tap starts its own request and adds another observer.
        holder.pttMuteNotificationsImageButton.setOnClickListener {
            val isMuted = viewModel.areAllChannelsNotificationsMuted()

            holder.pttMuteNotificationsImageButton.setImageResource(R.drawable.ic_update_progress)
            val toggleMuteLiveData = viewModel.setAllChannelsNotificationMuted(!isMuted)
            toggleMuteLiveData.observe(viewLifecycleOwner) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        // As with the speaker, SUCCESS data must be non-null; true selects the
                        // outline bell, meaning notifications are muted.
                        val newMuteState = it.data!!
                        if (newMuteState) {
                            holder.pttMuteNotificationsImageButton.setImageResource(R.drawable.ic_bell_outline_white_24dp)
                        } else {
                            holder.pttMuteNotificationsImageButton.setImageResource(R.drawable.ic_bell_white_24dp)
                        }
                    }

                    else -> {
                        // have a state for when there is an error
                        // display always an error of muting / un-muting

                        val title = R.string.error
                        // Chosen from the pre-tap state, so a failed attempt to unmute (isMuted
                        // true) shows channelNotificationMuteError.
                        val subtitle =
                            if (isMuted) R.string.channelNotificationMuteError else R.string.channelNotificationSpeakerUnMuteError
                        val ok = R.string.ok
                        val cancel = R.string.cancel
                        val typeIcon = R.drawable.ic_general_error

                        channelsHelper.showErrorDialog(
                            ReporterAlert(
                                title,
                                subtitle,
                                ok,
                                cancel,
                                typeIcon,
                                false,
                                false
                            )
                        )

                        // reset the button icon
                        holder.pttMuteNotificationsImageButton.setImageResource(R.drawable.ic_bell_white_24dp)
                    }
                }
            }
        }
    }

    /**
     * Keeps both icons in step with aggregate mute changes made anywhere through the view model;
     * true selects the muted icons.
     */
    private fun setOnObservables() {
        viewModel.getAllChannelsMutedSpeakerLiveData().observe(viewLifecycleOwner) {
            if (it) {
                holder.pttMuteSpeakerImageButton.setImageResource(R.drawable.ic_speaker_off_white_24dp)
            } else {
                holder.pttMuteSpeakerImageButton.setImageResource(R.drawable.ic_speaker_speaking_white_24dp)
            }
        }
        viewModel.getAllChannelsMutedNotificationsLiveData().observe(viewLifecycleOwner) {
            if (it) {
                holder.pttMuteNotificationsImageButton.setImageResource(R.drawable.ic_bell_outline_white_24dp)
            } else {
                holder.pttMuteNotificationsImageButton.setImageResource(R.drawable.ic_bell_white_24dp)
            }
        }
    }

    /**
     * Order matters only in that every part needs holder, which onCreateView sets just before
     * calling this.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupBottomBar() {
        setInitialState()
        setOnObservables()
        setOnClickActions()

        // The view only calls an OnTouchListener while it is enabled, so a speaker-muted channel
        // cannot start talk from here. DOWN starts the ripple and talk; UP, CANCEL or SCROLL stop
        // both. Returning true consumes the event, while any other action, such as MOVE, returns
        // false and reaches the button's own touch handling.
        holder.pttImageButton.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    holder.pttButtonRippleBackground.startRippleAnimation()
                    holder.pttButtonRippleBackground.visibility = View.VISIBLE
                    viewModel.startTalk()
                }

                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP, MotionEvent.ACTION_SCROLL -> {
                    holder.pttButtonRippleBackground.stopRippleAnimation()
                    holder.pttButtonRippleBackground.visibility = View.INVISIBLE
                    viewModel.stopTalk()
                }

                else -> {
                    return@setOnTouchListener false
                }
            }
            true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = ChannelsTalkButtonBinding.inflate(inflater, container, false)
        // Views are resolved once by id from the root; the rest of the fragment reaches some views
        // through holder and others directly through binding.
        holder = Holder(binding.root)
        channelsHelper = ChannelsHelper(requireContext())
        setupBottomBar()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A third observer of the load status; this one also recomputes the speaker icon on
        // SUCCESS.
        viewModel.getChannelLoadStatusLiveData().observe(viewLifecycleOwner) {
            onChannelLoadStatus(it)
        }

        viewModel.getSelectedChannelLiveData().observe(viewLifecycleOwner) {
            onChannelSelected(it)
        }

        // Each PTT event both sets banner visibility and updates the overlay over the talk button.
        viewModel.getIncomingPttTransmissionLiveData().observe(viewLifecycleOwner) {
            onIncomingPttTransmissionTalkButton(it)
        }

        // Chat messages with an attachment are ignored, so only text messages trigger the banner
        // and fade.
        viewModel.getIncomingChatTransmissionLiveData().observe(viewLifecycleOwner) {
            if (it.second.chatAttachment != null) {
                return@observe
            }
            onIncomingChatTransmissionTalkButton(it)
        }

        // When the chat screen is on, the mute buttons become INVISIBLE and keep their layout
        // space, while the channel info becomes GONE and frees its space.
        viewModel.getChatScreenOnLiveData().observe(viewLifecycleOwner) {
            binding.pttMuteSpeakerImageButton.visibility = if (it) View.INVISIBLE else View.VISIBLE
            binding.pttMuteNotificationsImageButton.visibility =
                if (it) View.INVISIBLE else View.VISIBLE

            // hide the channel info when chat screen is on
            binding.pttBottomChannelInfoContainer.visibility =
                if (it) View.GONE else View.VISIBLE
        }

        // Applies only when the changed channel matches the selected one by externalId; the mute
        // flag comes from the event's Channel object, not from selectedChannel.
        viewModel.getChannelMuteStatusChangedLiveData().observe(viewLifecycleOwner) {
            if (selectedChannel != null && selectedChannel?.externalId == it.externalId) {
                handleButtonStateIfChannelMuted(it)
            }
        }

        // The emitted value is ignored. Any global speaker-mute change re-applies the
        // isMuteSpeaker flag of the stored selectedChannel object.
        viewModel.getMuteAllChannelsSpeakerLiveData().observe(viewLifecycleOwner) {
            selectedChannel?.let { it1 -> handleButtonStateIfChannelMuted(it1) }
        }
    }

    /**
     * Public entry point for the parent, and it must only be called after onCreateView because it
     * uses holder. The count is passed as the format argument of channelMembersCount.
     */
    fun setMemberCount(membersCount: Int){
        holder.channelMembersCountTextView.text = getLocalizedString(R.string.channelMembersCount, membersCount)
    }


    /**
     * A plain view cache of the talk button, its ripple, both mute buttons, the channel name, the
     * channel icon and the member count, filled by the secondary constructor.
     */
    private data class Holder(
        val pttImageButton: ImageButton,
        val pttButtonRippleBackground: RippleBackground,
        val pttMuteSpeakerImageButton: ImageButton,
        val pttMuteNotificationsImageButton: ImageButton,
        val channelNameTextView: TextView,
        val channelNameImageView: ImageView,
        val channelMembersCountTextView: TextView
    ) {
        /**
         * Looks up each view by id under the given root, so the inflated layout must contain all
         * seven ids.
         */
        constructor(parent: View) : this(
            parent.findViewById(R.id.pttImageButton),
            parent.findViewById(R.id.pttButtonRippleBackground),
            parent.findViewById(R.id.pttMuteSpeakerImageButton),
            parent.findViewById(R.id.pttMuteNotificationsImageButton),
            parent.findViewById(R.id.channelNameTextView),
            parent.findViewById(R.id.channelNameImageView),
            parent.findViewById(R.id.channelMembersCountTextView)
        )
    }
}
