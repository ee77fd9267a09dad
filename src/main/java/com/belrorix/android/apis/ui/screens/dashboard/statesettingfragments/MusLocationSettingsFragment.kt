/*
 * Hosts one of three child fragments, picked by the model's location report type, and swaps it
 * when the model reports a change. onCreateView gets the shared model and registers one listener
 * for duty mode and GPS state events. onDestroyView removes that listener again. onViewCreated
 * shows the first child. After that, each successful event reads locationReportType again, and a
 * failed one shows a connection error toast.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.mobile_user_state.MusScreensModel
import com.belrorix.android.apis.utils.threading.JobManager
import strings.ResourceStrings

class MusLocationSettingsFragment : MusSubFragment()
{
	/**
	 * Stays null until the first replace commits. It also stays unchanged when the commit throws,
	 * so the next call tries the same type again.
	 */
	private var currentFragmentIsFor: MusScreensModel.LocationReportType? = null
	private lateinit var stateChangeListener: StateChangeListener
	private var model: MusScreensModel? = null


	private inner class StateChangeListener : MusScreensModel.StateChangeListener
	{
		override fun onStateChange(event: MusScreensModel.Event, resultSuccessful: Boolean) {
			// The activity and visibility checks run inside the posted block, so a fragment that
			// has been detached or hidden by then shows nothing.
			JobManager.runMain {
				if (this@MusLocationSettingsFragment.activity != null) {
					if (isVisible) {
						if (!resultSuccessful) {
							Toast.makeText(
								activity, ResourceStrings.getString(this@MusLocationSettingsFragment, R.string.connectionError),
								Toast.LENGTH_LONG).show()
						} else {
							switchToScreen(model?.locationReportType)
						}
					}
				}
			}
		}
	}

	// Shows the sub fragment that matches the given location report type
	private fun switchToScreen(locationReportType: MusScreensModel.LocationReportType?) {
		val fragment: MusSubFragment
		if (locationReportType != null) {
			// Asking for the type already shown does nothing, so repeated events do not recreate
			// the child.
			if (locationReportType != this.currentFragmentIsFor) {
				val rootView = this.view
				when (locationReportType) {
					MusScreensModel.LocationReportType.ACTIVE -> {
						fragment = ActiveLocationFragment()
					}
					MusScreensModel.LocationReportType.STATIC -> {
						fragment = FixedLocationFragment()
					}
					MusScreensModel.LocationReportType.NONE -> {
						fragment = OfflineLocationFragment()
					}
				}
				if (this.activity != null) {
					// Replaces only when the inflated view holds the container; otherwise the
					// stored type stays the same and a later call retries.
					if (rootView !== null && rootView.findViewById<View>(R.id.musLocationSubFragmentContainer) != null) {
						try {
							childFragmentManager.
							beginTransaction().replace(R.id.musLocationSubFragmentContainer, fragment, fragment.name).commit()
							// Set only after commit returns, so it names the child actually
							// requested.
							this.currentFragmentIsFor = locationReportType
						} catch (e: Exception) {
						}
					}
				}
			}
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,  savedInstanceState: Bundle?
	):View? {
		val hostActivity = this.activity ?: return null
		this.model = MusScreensModel.getInstance(hostActivity)
		val view = inflater.inflate(R.layout.mus_location_layout, container, false)
		this.stateChangeListener = StateChangeListener()
		this.model?.register(MusScreensModel.Event.DUTY_MODE_CHANGE, this.stateChangeListener)
		this.model?.register(MusScreensModel.Event.GPS_STATE_CHANGE, this.stateChangeListener)
		MusScreensModel.bootLog(MusLocationSettingsFragment::class.java.simpleName + " onCreate")
		return view
	}



	/**
	 * Removes the same listener instance that onCreateView registered for both events.
	 */
	override fun onDestroyView() {
		this.model?.unregister(MusScreensModel.Event.DUTY_MODE_CHANGE, this.stateChangeListener)
		this.model?.unregister(MusScreensModel.Event.GPS_STATE_CHANGE, this.stateChangeListener)
		super.onDestroyView()
	}

	override fun onViewCreated(view:View, savedInstanceState:Bundle?) {
		val hostActivity = this.activity ?: return
		super.onViewCreated(view, savedInstanceState)
		// Uses the shared model to pick the first child to show.
		switchToScreen(MusScreensModel.getInstance(hostActivity).locationReportType)
		MusScreensModel.bootLog(MusLocationSettingsFragment::class.java.simpleName + " onViewCreated")
	}
}
