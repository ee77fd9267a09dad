/*
 * Runs the incident report as a three-page pager whose swiping is turned off, so pages change only
 * through next(), previous() and breadcrumb skips, and each of these checks what the steps have
 * finished. The step fragments report through child fragment results: "NAVIGATION_RESULTS" sets
 * the readiness flags that enable the bottom bar, and "SKIP_RESULTS" asks for a jump to a step.
 * Sending a report takes one of two paths. It is queued offline when there is no network, or sent
 * through the view model with a duplicate check that the user can override by sending again.
 */
package com.belrorix.android.apis.features.reporter.ui

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.databinding.ReporterFragmentBinding
import com.belrorix.android.apis.R
import com.belrorix.android.apis.controllers.videocontroller.VideoState
import com.belrorix.android.apis.features.reporter.model.IncidentReportResponse
import com.belrorix.android.apis.features.reporter.model.ReportType
import com.belrorix.android.apis.features.reporter.model.ReporterAlert
import com.belrorix.android.apis.features.reporter.presentation.ReporterViewModel
import com.belrorix.android.apis.features.reporter.ui.helper.ReporterHelper
import com.belrorix.android.apis.features.reporter.utils.callSupport
import com.belrorix.android.apis.features.reporter.utils.isOfflineReport
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.resource.Resource
import time.Clock

/**
 * The reporter screen. Its steps are pages of one pager: the incident type, then the location,
 * then the type's form when it has one; the bottom bar moves between them and sends the report.
 * The steps share this fragment's ReporterViewModel and talk to it through fragment results and
 * the view model's events.
 */
class ReporterFragment : CustomArgsFragment() {

    /** The steps (pages, by index) and the breadcrumb above them. */
    enum class Tag(val index: Int) { TYPE(0), LOCATION(1), FORM(2), BREADCRUMB(3) }

    /**
     * Paired with a Tag in the view model's navigation event; this fragment itself only sends NEXT
     * and BACK.
     */
    enum class Navigation { NEXT, BACK, SHOW, HIDE, UNDEFINED }

    /** Hears the live stream's video state. */
    interface OnVideoStateChange {
        fun onVideoStateChange(activity: Activity, state: VideoState)
    }

    /**
     * Set only between onCreateView and onDestroyView; reading binding outside that window throws
     * through the !! below.
     */
    private var _binding: ReporterFragmentBinding? = null
    private val binding get() = _binding!!
    private val viewModel: ReporterViewModel by viewModels()
    private lateinit var helper: ReporterHelper

    /**
     * Set only by "nextAction" results; it enables next on the location and form steps and send on
     * every step but the form.
     */
    private var isLocationReady = false
    /**
     * Set only by "reportAction" results; it enables send on the form step.
     */
    private var isReportEnabled = false

    /**
     * The pager has three items, so this never yields BREADCRUMB.
     */
    private val currentTag: Tag get() = Tag.entries[binding.reporterPager.currentItem]

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ReporterFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The helper gets sendReport and finishFragment as callbacks, so its dialogs can send the
        // report or close the screen.
        helper = ReporterHelper(requireContext(), binding, viewModel, childFragmentManager, ::sendReport, ::finishFragment)
        helper.setLiveStreamButtonState(null)
        // After recreation the child fragment manager has already restored the breadcrumb, so
        // adding one again would stack a second copy.
        if (childFragmentManager.findFragmentById(R.id.breadcrumbContainer) == null) {
            childFragmentManager.beginTransaction().add(R.id.breadcrumbContainer, ReporterBreadcrumbFragment()).commit()
        }
        // With swiping off, a page can't be reached without the readiness checks in next(),
        // previous() and skipTo().
        binding.reporterPager.isUserInputEnabled = false
        binding.reporterPager.adapter = StepsAdapter()
        // Every page change, skips included, refreshes which button shows and whether it is
        // enabled.
        binding.reporterPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = updateBottomBar()
        })
        with(binding.bottomInclude) {
            nextTextView.setOnClickListener { next() }
            sendReportTextView.setOnClickListener { helper.showSendReportDialog() }
            prevImageView.setOnClickListener { previous() }
            reporterCallImageView.visibility = if (callSupport()) View.VISIBLE else View.GONE
            reporterCallImageView.setOnClickListener {
                // The tap does nothing until the call-center data has loaded.
                if (viewModel.isCallCenterDataIsInitialized) helper.dialCallCenter()
            }
        }
        // The empty observer only keeps this LiveData observed while the view lives; the values
        // are not used here.
        viewModel.getCallCenterData().observe(viewLifecycleOwner) { }
        viewModel.errorsLiveData.observe(viewLifecycleOwner) { helper.showErrorDialog(it) }
        // Together with getItemId, this change makes the adapter drop the old form fragment. The
        // breadcrumb then marks the type step done.
        viewModel.incidentType.observe(viewLifecycleOwner) {
            // A new type has another form: its page is built anew (the page shown stays bound).
            binding.reporterPager.adapter?.notifyItemChanged(Tag.FORM.index)
            viewModel.communicationEvent(Tag.BREADCRUMB, Tag.TYPE, Resource.Status.SUCCESS)
            updateBottomBar()
        }
        childFragmentManager.setFragmentResultListener("NAVIGATION_RESULTS", viewLifecycleOwner) { _, result ->
            onNavigationResult(result)
        }
        childFragmentManager.setFragmentResultListener("SKIP_RESULTS", viewLifecycleOwner) { _, result ->
            skipTo(result.getInt("skipToAction"))
        }
        updateBottomBar()
    }

    override fun isBackPressedSupport(): Boolean = true

    override fun onBackPressed(): Boolean {
        previous()
        return true
    }

    private fun onNavigationResult(result: Bundle) {
        // Any other action is ignored, but the bottom bar is still refreshed below.
        when (result.getString("navigationAction")) {
            "nextAction" -> isLocationReady = result.getBoolean("isNextEnabled")
            "reportAction" -> {
                // A result without "isReportEnabled" falls back to "isNextEnabled". For example, a
                // bundle holding only isNextEnabled=true enables send.
                isReportEnabled = result.getBoolean("isReportEnabled", result.getBoolean("isNextEnabled"))
                viewModel.communicationEvent(
                    Tag.BREADCRUMB, Tag.FORM,
                    if (isReportEnabled) Resource.Status.SUCCESS else Resource.Status.INVALID
                )
            }
            "prevAction" -> previous()
        }
        updateBottomBar()
    }

    private fun show(tag: Tag, navigation: Navigation) {
        // Tells the step pages which step is being left and in which direction; next() and
        // previous() call this before they move the pager.
        viewModel.navigationEvent.value = tag to navigation
    }

    private fun next() {
        // From the type step it goes to location. From location it goes to the form, or straight
        // to the send dialog when the type has no form. From the form it opens the send dialog.
        when (currentTag) {
            Tag.TYPE -> {
                show(Tag.TYPE, Navigation.NEXT)
                binding.reporterPager.currentItem = Tag.LOCATION.index
            }
            Tag.LOCATION -> {
                show(Tag.LOCATION, Navigation.NEXT)
                if (viewModel.hasForm()) binding.reporterPager.currentItem = Tag.FORM.index
                else helper.showSendReportDialog()
            }
            else -> helper.showSendReportDialog()
        }
    }

    /**
     * Back from the first step closes the screen; back from the form returns to location.
     */
    private fun previous() {
        when (currentTag) {
            Tag.TYPE -> finishFragment()
            Tag.LOCATION -> {
                show(Tag.LOCATION, Navigation.BACK)
                binding.reporterPager.currentItem = Tag.TYPE.index
            }
            else -> {
                show(Tag.FORM, Navigation.BACK)
                binding.reporterPager.currentItem = Tag.LOCATION.index
            }
        }
    }

    /** A breadcrumb chip may go back to any step, and forward only to a step whose steps before are done. */
    private fun skipTo(index: Int) {
        // Going back is always allowed. Forward is allowed only with its conditions met: from type
        // (0), location (1) needs a chosen type, and the form (2) needs a type with a form and a
        // valid location.
        val reachable = index <= binding.reporterPager.currentItem ||
            (index == Tag.LOCATION.index && viewModel.incidentType.value != null) ||
            (index == Tag.FORM.index && viewModel.hasForm() && viewModel.isLocationValid)
        if (reachable) binding.reporterPager.currentItem = index
    }

    /** The last step shows "send" instead of "next"; each is enabled once its step is done. */
    private fun updateBottomBar() {
        val tag = currentTag
        // With no type chosen, hasForm is null rather than false, so location is not taken as the
        // last step.
        val isLastStep = tag == Tag.FORM || (tag == Tag.LOCATION && viewModel.incidentType.value?.hasForm == false)
        with(binding.bottomInclude) {
            // Child 1 holds send and child 0 holds next.
            navigationViewSwitcher.displayedChild = if (isLastStep) 1 else 0
            nextTextView.isEnabled = when (tag) {
                Tag.TYPE -> viewModel.incidentType.value != null
                else -> isLocationReady
            }
            sendReportTextView.isEnabled = if (tag == Tag.FORM) isReportEnabled else isLocationReady
        }
    }

    private fun sendReport(reportType: ReportType) {
        // The offline path is taken only when offline reports are supported and there is no active
        // network.
        if (isOfflineReport() && !isOnline()) {
            // Sent by the offline worker once the device is online again.
            viewModel.reportIncidentOffline(
                (Clock.now() % Int.MAX_VALUE).toInt(), Clock.now(),
                viewModel.incidentType.value?.name.orEmpty(), reportType, false
            )
            // The screen closes right after queuing, without a confirmation dialog.
            finishFragment()
            return
        }
        // Sends from this path always ask for the duplicate check first.
        sendReport(reportType, true)
    }

    private fun sendReport(reportType: ReportType, checkDuplicates: Boolean) {
        // Each send observes a new LiveData for the view's lifetime.
        viewModel.reportIncident(reportType, false, checkDuplicates).observe(viewLifecycleOwner) { result ->
            when (result.status) {
                // Any status other than LOADING or SUCCESS shows the connectivity dialog, with the
                // result's message as extra text.
                Resource.Status.LOADING -> helper.showProgress(true)
                Resource.Status.SUCCESS -> onReported(result.data, reportType)
                else -> helper.showErrorDialog(
                    ReporterAlert(
                        R.string.connectivityErrorTitle, R.string.connectivityErrorBody, R.string.ok, R.string.cancel,
                        R.drawable.ic_connectivity_error, hasNoButton = false, yesAction = {}, extraBody = result.message
                    )
                )
            }
        }
    }

    private fun onReported(response: IncidentReportResponse, reportType: ReportType) {
        // Only a positive upsertIncidentErrorCode counts as a duplicate; zero or a negative code
        // is handled as success.
        val duplicate = response.errorMessage?.takeIf { it.upsertIncidentErrorCode > 0 }
        when {
            // The server found a like incident: the user may send it anyway.
            duplicate != null -> helper.showErrorDialog(
                ReporterAlert(
                    R.string.duplicateIncidentTitle, R.string.duplicateIncidentBody, R.string.sendReport, R.string.cancel,
                    R.drawable.ic_general_warning, yesAction = { sendReport(reportType, false) }, noAction = {},
                    extraBody = duplicate.duplicatedIncidentKindDesc
                )
            )
            // With call-center data loaded, the reported dialog takes over; otherwise progress is
            // hidden and the screen closes.
            viewModel.isCallCenterDataIsInitialized -> helper.showIncidentReportedDialog()
            else -> {
                helper.showProgress(false)
                finishFragment()
            }
        }
    }

    /**
     * "Online" here means some network is active; it does not check that the server can be
     * reached.
     */
    private fun isOnline(): Boolean =
        (requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetwork != null

    /**
     * The steps. The location step gets this screen's arguments (an asset to report at); the
     * form step is built for the selected type.
     */
    private inner class StepsAdapter : FragmentStateAdapter(this) {
        /**
         * Three pages (type, location, form); BREADCRUMB has no page.
         */
        override fun getItemCount(): Int = Tag.FORM.index + 1

        /**
         * Each type gives the form its own id. For example, type id 7 gives 1007, and no type
         * gives 1000. A changed id makes the adapter build a new form fragment.
         */
        override fun getItemId(position: Int): Long =
            if (position == Tag.FORM.index) FORM_ITEM_ID + (viewModel.incidentType.value?.id ?: 0L) else position.toLong()

        /**
         * Ids 0 and 1 always stay. Of the form ids, only the current one stays, so a form built
         * for an earlier type is removed together with its saved state.
         */
        override fun containsItem(itemId: Long): Boolean =
            itemId < Tag.FORM.index || itemId == getItemId(Tag.FORM.index)

        override fun createFragment(position: Int): Fragment = when (position) {
            Tag.TYPE.index -> ReporterTypeFragment()
            // The location step gets this screen's arguments, which may carry an asset to report
            // at.
            Tag.LOCATION.index -> ReporterLocationFragment().apply { arguments = this@ReporterFragment.arguments }
            else -> ReporterFormFragment()
        }
    }

    companion object {
        /**
         * Offset that keeps form ids clear of the type and location ids 0 and 1.
         */
        private const val FORM_ITEM_ID = 1000L
    }
}
