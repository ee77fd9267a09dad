/*
 * Shows the on-call settings panel, where a user picks a mobility from a spinner and views, opens
 * or leaves a unit. onCreateView inflates the layout, binds it, fills the captions and then runs
 * the mobility and unit setups. Each setup does its view work inside a launchUI coroutine and
 * hides its block when PermissionProfileResolver denies it. The mobility listener writes the
 * choice through the model and then reruns the mobility setup to reload the list. The unit bar is
 * driven by unitSpinnerLiveData, which is pushed again after leaving a unit or when an overlay
 * pauses, and the binding and image loader live from onCreateView until onDestroyView.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import app.databinding.IncidentsSetupBinding
import app.image.ImageLoader
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.mobile_user_state.MusScreensModel
import com.belrorix.android.apis.ui.utils.spinner.ObjectSpinnerAdapter
import com.belrorix.android.apis.utils.coroutines.cancelJob
import com.belrorix.android.apis.utils.coroutines.launchUI
import app.http.headers.ifNull
import kotlinx.coroutines.Job
import strings.resourceString

class OnCallSettingsFragment : MusSubFragment() {
    /**
     * Value pushed through unitSpinnerLiveData; the observer's destructuring relies on its
     * component order, unitId first and then unitName.
     */
    data class UnitData(val unitId: Long, val unitName: String)

    private var _binding: IncidentsSetupBinding? = null
    /**
     * Adapter attached to the mobility spinner, set on each setup run so the listener can look up
     * the selected descriptor by position.
     */
    private var mobilityAdapter: MobilityAdapter? = null
    // Skips the selection callback fired when the spinner is first set up
    private var doNotCallMobilityListener = false
    private var imageCache: ImageLoader? = null
    /**
     * Holds the unit shown in the unit bar; the observer tied to viewLifecycleOwner redraws the
     * bar whenever setValue or postValue replaces it.
     */
    private val unitSpinnerLiveData = MutableLiveData<UnitData>()
    /**
     * Resolved on first use, which needs an attached context, so it must only be touched once the
     * fragment has one.
     */
    private val model by lazy {
        MusScreensModel.getInstance(requireContext())
    }
    private inner class OnMobilitySelectedListener : AdapterView.OnItemSelectedListener {
        /**
         * Most recent mobility update; each new selection calls cancelJob on it before launching
         * the next.
         */
        var processJob: Job? = null
        override fun onItemSelected(
            parent: AdapterView<*>,
            view: View?,
            position: Int,
            id: Long
        ) {
            // The flag is consumed once: the first callback after it is set is dropped, and every
            // later callback goes on.
            if (doNotCallMobilityListener) {
                doNotCallMobilityListener = false
                return
            }
            mobilityAdapter?.apply {
                // A null adapter or a null item ends the call with nothing done.
                val item = getItem(position) as MusScreensModel.MobilityDescriptor?
                item?.let { mobiItem ->
                    processJob?.cancelJob()
                    processJob = launchUI {
                        busy(true)
                        // The update runs through runInContext on model.cor while busy is shown,
                        // and the spinner is refreshed only after it returns.
                        model.cor.run {
                            runInContext {
                                model.updateMobility(mobiItem)
                            }
                        }
                        // The view may be gone by then; if so the refresh is skipped, but
                        // busy(false) still runs.
                        this@OnCallSettingsFragment.view?.also { view ->
                            setupMobilitySpinner(view)
                        }
                        busy(false)
                    }
                }
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>) {
        }
    }

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because of the !!.
     */
    private val binding: IncidentsSetupBinding get() = _binding!!

    /**
     * Spinner rows show each descriptor's iconUrl as the icon and its description as the caption.
     */
    class MobilityAdapter(context: Context) :
        ObjectSpinnerAdapter<MusScreensModel.MobilityDescriptor>(context) {
        override fun getIconUri(item: MusScreensModel.MobilityDescriptor) = item.iconUrl
        override fun getMainCaption(item: MusScreensModel.MobilityDescriptor) = item.description
    }

    private fun setupMobilitySpinner(view: View?) {
        view?.also { v ->
            MusScreensModel.bootLog("${OnCallSettingsFragment::class.java.simpleName} setupMobilitySpinner")
            val mobilityChanger = PermissionProfileResolver()
            // Both checks must pass; if either fails, the whole mobility block is hidden and no
            // adapter or image loader is made.
            if (!mobilityChanger.isAllowedToChangeMobility() || !mobilityChanger.isResponderRoleEnabled) {
                v.findViewById<Group>(R.id.mobilitySetupBlock).visibility = View.GONE
            } else {
                v.findViewById<Group>(R.id.mobilitySetupBlock).visibility = View.VISIBLE
                launchUI {
                    MusScreensModel.bootLog("${javaClass.simpleName} setupMobilitySpinner launchUI")
                    val mobilitySpinner: Spinner =
                        v.findViewById(R.id.onCallMobilitySpinner) ?: return@launchUI
                    // One image loader, sized 100 * 1024 = 102400, is created per view and
                    // shared by refreshes; onDestroyView shuts it down and drops it.
                    val imageCache = imageCache ?: ImageLoader(v.context, 100 * 1024)
                            .also { imageCache = it }
                    // A spinner that already holds a MobilityAdapter keeps it and its listener, so
                    // reruns from the listener only swap the data; the first run attaches a new
                    // adapter, given the shared image loader through setIconImageCache, plus a new
                    // OnMobilitySelectedListener.
                    val adapter = (mobilitySpinner.adapter as? MobilityAdapter) ?: MobilityAdapter(v.context).apply {
                        mobilitySpinner.adapter = setIconImageCache(imageCache)
                        mobilitySpinner.onItemSelectedListener = OnMobilitySelectedListener()
                    }
                    mobilityAdapter = adapter
                    val mobilityItems = model.getMobilityDescriptors()
                    mobilityAdapter?.setDataSet(mobilityItems)
                    // Matches by mobilityId: with items of ids 3 and 7 and a current id of 7,
                    // selMob is 1 and position 1 is selected; a current id absent from the list
                    // gives -1, and the selection is left as it was.
                    val selMob = mobilityItems.indexOfFirst { it.mobilityId == model.currentMobilityId }
                    if (selMob >= 0) mobilitySpinner.setSelection(selMob)
                }
            }
        }
    }

    private fun setupUnitSpinner(view: View?) {
        view?.also { v ->
            val userDetails = ConfigurationStore.getInstance().userDetails
            // Seeds the bar with the stored unit before the coroutine runs, so the observer added
            // later receives this value as soon as it is active.
            unitSpinnerLiveData.value = ConfigurationStore.getInstance().userDetails.run {
                UnitData(unitId, unitName)
            }
            MusScreensModel.bootLog("${OnCallSettingsFragment::class.java.simpleName} setupUnitSpinner")

            launchUI {
                MusScreensModel.bootLog("${javaClass.simpleName} setupUnitSpinner launchUI")
                v.findViewById<Group>(R.id.unitSetupBlock).run {
                    // Without unit permission, the block and the leave button are hidden and no
                    // observer or click handler is attached.
                    if (PermissionProfileResolver().isAllowedToSeeUnits()) {
                        visibility = View.VISIBLE
                        binding.onCallLeaveUnitButton.visibility = View.VISIBLE
                        unitSpinnerLiveData.observe(viewLifecycleOwner) { (id, name) ->
                            val newName = name ifNull resourceString(requireContext(), R.string.noneUnit)
                            binding.onCallUnitBar.text = newName
                            // An id of 0 or less hides the leave button; for example, unit 12
                            // shows it and unit 0 hides it.
                            binding.onCallLeaveUnitButton.visibility = if (id > 0) View.VISIBLE else View.GONE
                        }
                        binding.onCallLeaveUnitButton.setOnClickListener {
                            launchUI {
                                busy(true)
                                with(model) {
                                    cor.run {
                                        runInContext {
                                            unitRepo.leaveUnit()
                                        }
                                    }
                                }
                                busy(false)
                                // Reposts from the userDetails captured at setup, reading its
                                // unitId and unitName at this moment, so the bar shows whatever
                                // that object holds after leaving.
                                unitSpinnerLiveData.postValue(UnitData(userDetails.unitId, userDetails.unitName))
                            }
                        }
                        binding.onCallUnitBar.setOnClickListener {
                            // The choice uses unitId at click time: a value above 0 opens the
                            // inlay for the current unit, and anything else opens the picker.
                            val overlayFragment: Fragment = if (userDetails.unitId > 0) {
                                UnitInlayFragment.createFromCurrentUnit()
                            } else {
                                UnitPickerFragment()
                            }
                            interaction.setOverlayFragment(overlayFragment, overlayFragment.javaClass.simpleName, true)
                            // Each time the overlay pauses, the unit data is posted again so the
                            // bar picks up any change made in the overlay.
                            overlayFragment.lifecycle.addObserver(object : LifecycleObserver {
                                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                                fun onPause() {
                                    unitSpinnerLiveData.postValue(UnitData(userDetails.unitId, userDetails.unitName))
                                }
                            })
                        }
                    } else {
                        visibility = View.GONE
                        binding.onCallLeaveUnitButton.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.curtain_on_call_settings_fragment, container, false)
            .apply {
                _binding = IncidentsSetupBinding.bind(this)

                findViewById<TextView>(R.id.unitTextCaption)
                    .setText(this@OnCallSettingsFragment.resourceString(R.string.unit))
                findViewById<TextView>(R.id.mobilityTextCaption)
                    .setText(this@OnCallSettingsFragment.resourceString(R.string.mobility))
                findViewById<TextView>(R.id.receiveNearbyIncidentsWithPriorityCaption)
                    .setText(this@OnCallSettingsFragment.resourceString(R.string.receiveNearbyIncidents))
            }.also { view ->
                doNotCallMobilityListener = true
                setupMobilitySpinner(view)
                setupUnitSpinner(view)
                MusScreensModel.bootLog("${OnCallSettingsFragment::class.java.simpleName} onCreateView")
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Shutting down and dropping the loader makes the next onCreateView build a fresh one;
        // nulling _binding releases the old views.
        imageCache?.shutdown()
        imageCache = null
        _binding = null
    }
}
