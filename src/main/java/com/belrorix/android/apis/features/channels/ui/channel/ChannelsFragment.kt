/*
 * Hosts a two-page ViewPager2 of channel lists (groups at position 0, incidents at position 1)
 * with custom tab views, and drives a progress overlay from the view model's load-status stream.
 * onCreateView sets up the observers, the pager and the tabs, then applies the fragment's
 * arguments through checkNavigation, which reApplyArguments reuses for later bundles. When the
 * arguments name a responder incident, the pager jumps to the matching page and, on a successful
 * load, the incident page is asked to open that incident's channel. Incident change events from
 * the registrar make the incident page re-run its observers; registration happens in onCreateView
 * and removal in onDestroyView.
 */
package com.belrorix.android.apis.features.channels.ui.channel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import app.databinding.ChannelsFragmentBinding
import com.google.android.material.tabs.TabLayoutMediator
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.channels.model.Channel
import com.belrorix.android.apis.features.channels.presentation.ChannelsViewModel
import com.belrorix.android.apis.features.channels.ui.ChannelsHelper
import com.belrorix.android.apis.features.reporter.model.ReporterAlert
import com.belrorix.android.apis.model.mission.IncidentChangeRegistrar
import com.belrorix.android.apis.ui.arguments.ScreenArguments
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.resource.Resource
import strings.resolveString
import org.koin.core.component.KoinComponent

class ChannelsFragment : CustomArgsFragment(), KoinComponent, IncidentChangeRegistrar.OnIncidentChangeListener {

    private var _binding: ChannelsFragmentBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!
    private val viewModel: ChannelsViewModel by viewModels()
    private lateinit var channelsHelper: ChannelsHelper
    /**
     * tabIcons and tabTitles are both indexed by pager position in the tab mediator, so each needs
     * one entry per page, in the adapter's page order.
     */
    private val tabIcons = arrayOf(
        R.drawable.ic_groups,
        R.drawable.ic_incident
    )

    private val tabTitles = arrayOf(
        "Groups",
        "Incidents",
    )

    private lateinit var channelsPagerAdapter: ChannelsPagerAdapter
    private lateinit var viewPager: ViewPager2

    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ChannelsFragmentBinding.inflate(
            inflater, container, false
        )

        channelsHelper = ChannelsHelper(requireContext())

        // SUCCESS fades the overlay out, LOADING shows it with the message in second, and ERROR
        // shows a dialog whose yes action closes the fragment; any other status only shows a
        // toast.
        viewModel.getChannelLoadStatusLiveData().observe(viewLifecycleOwner) {
            when (it.first) {
                Resource.Status.SUCCESS -> {
                    hideProgress()
                }

                Resource.Status.LOADING -> {
                    // second holds a string resource id.
                    showProgress(it.second)
                }

                Resource.Status.ERROR -> {
                    channelsHelper.showErrorDialog(
                        ReporterAlert(
                            R.string.error,
                            R.string.channelGeneralErrorMessage,
                            R.string.ok,
                            R.string.cancel,
                            R.drawable.ic_general_error,
                            false,
                            false,
                            yesAction = { finishFragment() }
                        )
                    )
                }

                else -> Toast.makeText(
                    requireContext(),
                    resolveString(R.string.channelGeneralErrorMessage),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        val tabLayout = binding.tabLayout
        viewPager = binding.viewPager
        // With two pages, a limit of 5 keeps both pages created rather than only the visible one.
        viewPager.offscreenPageLimit = 5
        channelsPagerAdapter = ChannelsPagerAdapter(this)
        viewPager.adapter = channelsPagerAdapter

        // Called once per tab; for position 1 it uses the incident icon and the "Incidents" title.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            val inflater = LayoutInflater.from(context)
            val customView = inflater.inflate(R.layout.channels_tab, null)

            val tabIcon = customView.findViewById<ImageView>(R.id.tabIcon)
            val tabText = customView.findViewById<TextView>(R.id.tabText)

            tabIcon.setImageResource(tabIcons[position])
            tabText.text = tabTitles[position]

            tab.customView = customView
        }.attach()

        viewModel.getChannelErrorsLiveData().observe(viewLifecycleOwner) {
            channelsHelper.showErrorDialog(it)
        }
        // Must run after viewPager is assigned above, otherwise the isInitialized guard in
        // checkNavigation skips navigation.
        checkNavigation(arguments)
        IncidentChangeRegistrar.register(this)
        return binding.root
    }

    override fun onDestroyView() {
        IncidentChangeRegistrar.remove(this)
        super.onDestroyView()
    }

    override fun onIncidentChange(
        eventType: IncidentChangeRegistrar.Event,
        incidentId: Long,
        statusId: Int
    ) {
        // The event type, id and status are not used; every change triggers the same refresh of
        // the incident page.
        channelsPagerAdapter.incidentFragment.initObservers(true)
    }

    /**
     * Resetting visibility and alpha to 1 makes the 1000 ms fade always start from fully shown;
     * the overlay stops taking clicks and focus once the fade starts, although it stays VISIBLE at
     * alpha 0.
     */
    fun hideProgress() {
        binding.channelsProgressContainer.run {
            visibility = View.VISIBLE
            alpha = 1f
            animate()
                .alpha(0f)
                .setDuration(1000)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(
                        animation: Animator
                    ) {
                        isClickable = false
                        isFocusable = false
                    }
                })
        }
    }

    /**
     * Clickable and focusable are set before the fade, so the overlay blocks input at once;
     * setListener(null) clears hideProgress's listener so it cannot make this 100 ms fade-in
     * non-clickable.
     */
    fun showProgress(message: Int) {
        binding.channelsProgressContainer.run {
            isClickable = true
            isFocusable = true
            binding.channelsProgressTextView.text = resolveString(message)
            visibility = View.VISIBLE
            alpha = 0f
            animate()
                .alpha(1f)
                .setDuration(100)
                .setListener(null)
        }
    }

    private fun checkNavigation(savedInstanceState: Bundle?) {
        savedInstanceState?.let { bundle ->
            if (::viewPager.isInitialized) {
                ScreenArguments.loadArgs(bundle).let {
                    // An incidentId of -1L means no incident to open.
                    if (it is ScreenArguments.ResponderIncident && it.incidentId != -1L) {
                        // An Incident channel type selects page 1 and any other type page 0; the
                        // jump has no animation and is skipped if that page is already shown.
                        if (Channel.Type.fromValue(it.channelType) == Channel.Type.Incident) {
                            if (viewPager.currentItem != 1) {
                                this.viewPager.setCurrentItem(1, false)
                            }
                        } else {
                            if (viewPager.currentItem != 0) {
                                this.viewPager.setCurrentItem(0, false)
                            }
                        }
                        var incidentId = it.incidentId
                        // A LiveData observer added here also gets the latest stored value, so an
                        // already-successful load opens the channel right away.
                        viewModel.getChannelLoadStatusLiveData().observe(viewLifecycleOwner) {
                            when (it.first) {
                                Resource.Status.SUCCESS -> {
                                    channelsPagerAdapter.incidentFragment.openChannelByIncidentId(
                                        incidentId
                                    )
                                    // Because the observer stays attached, a later SUCCESS passes
                                    // -1L instead of the original id.
                                    incidentId =
                                        -1L //Reset incidentId to avoid reopening the channel
                                }

                                else -> {

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the same navigation for a new bundle; before the view exists the isInitialized check
     * makes it do nothing.
     */
    override fun reApplyArguments(bundle: Bundle?) {
        checkNavigation(bundle)
    }
}
