/*
 * Shows one tab of a channel list in a RecyclerView and opens a chat for the tapped channel in the
 * parent's chat container. The view model is scoped to the parent fragment, so any child fragment
 * that scopes to the same parent shares it and its LiveData. On view creation the adapter is built
 * first; then initObservers loads this tab's channels and subscribes to mute-all, incoming PTT and
 * chat transmissions, and update signals. A later channel-change signal calls initObservers(true),
 * which only reloads the list. Every load result is echoed to the shared load-status LiveData, and
 * an error result shows a toast and pops the back stack.
 */
package com.belrorix.android.apis.features.channels.ui.channel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.channels.model.Channel
import com.belrorix.android.apis.features.channels.presentation.ChannelsViewModel
import com.belrorix.android.apis.features.channels.ui.chat.ChatFragment
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.resource.Resource
import com.pelberen.sdk.models.chat.ChatMessage
import app.databinding.ChannelsListFragmentBinding
import voipevents.ContactTransmissionChangedEvent

class ChannelsListFragment : CustomArgsFragment() {

    private var _binding: ChannelsListFragmentBinding? = null
    /**
     * Valid only between onCreateView and the view's destruction; reading it outside that window
     * throws.
     */
    private val binding get() = _binding!!

    private lateinit var channelsAdapter: ChannelsAdapter

    /**
     * Using the parent fragment as owner ties the view model's lifetime to the parent rather than
     * to this tab.
     */
    private val viewModel: ChannelsViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * onCreate overwrites this from the arguments before the view exists, so initRecyclerView and
     * getChannels see the final tab.
     */
    private var tabType: ChannelTabType = ChannelTabType.Recent

    private fun initRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = ChannelsAdapter(requireContext(),
            { item: Channel -> onItemClick(item) },
            ::onContextMenuItemClick,
            viewModel,
            this,
            tabType,
            binding.recyclerView).also {
            // Kept in a field so the callbacks and notifyBackstackChanged can reach the adapter
            // without casting.
            channelsAdapter = it
        }

        // Update adapter view holder highlighting once selected channel has been changed elsewhere in app
        viewModel.getSelectedChannelLiveData().observe(requireParentFragment().viewLifecycleOwner) {
            // Every row is rebound because any row may gain or lose the selection highlight.
            channelsAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Matches on the menu item's title text and returns true for every item, marking the click as
     * handled.
     */
    private fun onContextMenuItemClick(item: MenuItem, position: Int): Boolean {
        when (item.title) {
            "Edit" -> {

            }

            "Delete" -> {

            }
        }

        return true
    }

    private fun onIncomingChatTransmissionChannelsList(itemPair: Pair<Channel, ChatMessage>) {
        channelsAdapter.onChatItemChanged(itemPair)
    }

    private fun onIncomingPttTransmissionChannelsList(itemPair: Pair<Channel, ContactTransmissionChangedEvent>) {
        channelsAdapter.onPttItemChanged(itemPair)
    }

    /**
     * Each call registers a new observer on whatever getChannels returns; forceRefresh is also
     * passed to addAll.
     */
    fun initObservers(forceRefresh: Boolean = false) {
        viewModel.getChannels(tabType, forceRefresh)
            .observe(viewLifecycleOwner) {
                // Statuses other than SUCCESS and ERROR skip both branches but still reach the
                // load-status update below.
                if (it.status == Resource.Status.SUCCESS) {
                    (binding.recyclerView.adapter as ChannelsAdapter).addAll(it.data, forceRefresh)
                } else if (it.status == Resource.Status.ERROR) { //VM (PTT Initializer) has raised an error
                    Toast.makeText(context, "PTT was not initialised properly, restart the app to try again", Toast.LENGTH_LONG).show()
                    fragmentManager?.popBackStack()
                }
                //API call is complete
                viewModel.getChannelLoadStatusLiveData().value = Pair(it.status, R.string.loadingRecentChannels)
            }
        // A forced refresh only reloads the list; the observers below stay registered from the first call.
        if (forceRefresh) return

        // Registered only when forceRefresh is false, so repeated reloads do not stack duplicate
        // handlers for these signals.
        viewModel.getMuteAllChannelsSpeakerLiveData().observe(viewLifecycleOwner) { muteSpeaker ->
            val channelsAdapter = binding.recyclerView.adapter as ChannelsAdapter
            // Sets the flag on each channel and notifies per index; with 5 channels that makes 5
            // notifyItemChanged calls.
            channelsAdapter.channels.forEachIndexed { index, channel ->
                channel.isMuteSpeaker = muteSpeaker
                channelsAdapter.notifyItemChanged(index)
            }
        }

        viewModel.getMuteAllChannelsNotificationsLiveData().observe(viewLifecycleOwner) { muteNotifications ->
            val channelsAdapter = binding.recyclerView.adapter as ChannelsAdapter
            channelsAdapter.channels.forEachIndexed { index, channel ->
                channel.isMuteNotifications = muteNotifications
                channelsAdapter.notifyItemChanged(index)
            }
        }

        viewModel.getIncomingPttTransmissionLiveData().observe(
            viewLifecycleOwner, ::onIncomingPttTransmissionChannelsList
        )

        viewModel.getIncomingChatTransmissionLiveData().observe(
            viewLifecycleOwner, ::onIncomingChatTransmissionChannelsList
        )

        // Each update event registers a further observer on a fresh getChannels result; that
        // result's addAll always gets false.
        viewModel.getUpdateChannelsLiveData().observe(viewLifecycleOwner) {
            viewModel.getChannels(tabType)
                .observe(viewLifecycleOwner) {
                    if (it.status == Resource.Status.SUCCESS) {
                        (binding.recyclerView.adapter as ChannelsAdapter).addAll(it.data, false)
                    } else if (it.status == Resource.Status.ERROR) { //VM (PTT Initializer) has raised an error
                        Toast.makeText(context, "PTT was not initialised properly, restart the app to try again", Toast.LENGTH_LONG).show()
                        fragmentManager?.popBackStack()
                    }
                    //API call is complete
                    viewModel.getChannelLoadStatusLiveData().value = Pair(it.status, R.string.loadingRecentChannels)
                }
        }
    }

    /**
     * Returns true unconditionally; what that value means rests with the caller of this override.
     */
    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // A missing key makes getInt return 0, which is passed to fromIndex; a null result
            // falls back to Recent.
            tabType = ChannelTabType.fromIndex(it.getInt(ARG_TAB_TYPE)) ?: ChannelTabType.Recent
        }

        // The listener is registered on the parent's manager each time onCreate runs and receives
        // this fragment.
        parentFragmentManager.addOnBackStackChangedListener(ChannelsBackStackListener(this))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ChannelsListFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    fun onItemClick(channel: Channel) {
        val chatFragment = parentFragmentManager.findFragmentByTag(FRAGMENT_TAG)
        // Popping the existing chat inclusively means a new click replaces the open chat instead
        // of stacking a second one on the back stack.
        if (chatFragment != null && chatFragment is ChatFragment) {
            parentFragmentManager.popBackStack(FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        // The same tag is used for the fragment and the back-stack entry, so the next click can
        // find and pop it.
        parentFragmentManager.beginTransaction()
            .replace(R.id.chatFragmentContainer, ChatFragment.newInstance(channel), FRAGMENT_TAG)
            .addToBackStack(FRAGMENT_TAG)
            .commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.getOnChannelChanged().observe(viewLifecycleOwner) { changed ->
            if (changed == true) {
                initObservers(true)
            }
        }
        // The adapter must exist before initObservers, which casts binding.recyclerView.adapter to
        // ChannelsAdapter.
        initRecyclerView()
        registerForContextMenu(binding.recyclerView)
        initObservers()
    }

    fun openChannelByIncidentId(incidentId: Long) {
        // -1 means no incident; an unknown id yields null and nothing is opened.
        if (incidentId != -1L) {
            val channelById = viewModel.getChannelByEntityId(incidentId)
            if (channelById != null) {
                onItemClick(channelById)
            }
        }
    }

    companion object {
        private const val ARG_TAB_TYPE = "tabType"
        private const val FRAGMENT_TAG = "ChannelsListFragment"

        @JvmStatic
        fun notifyBackstackChanged(fragment: ChannelsListFragment) {
            // Reads the lateinit adapter, which is assigned only in initRecyclerView.
            fragment.channelsAdapter.onBackstackChanged()
        }

        fun newInstance(index: Int) = ChannelsListFragment().apply {
            arguments = Bundle().apply {
                // The index is read back in onCreate and converted through
                // ChannelTabType.fromIndex.
                putInt(ARG_TAB_TYPE, index)
            }
        }
    }
}
