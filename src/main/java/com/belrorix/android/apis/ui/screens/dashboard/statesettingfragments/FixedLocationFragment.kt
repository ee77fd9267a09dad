/*
 * Shows the fixed-location state screen: the resolved address of the last location, when the fixed
 * location expires, and a button that cancels it. onCreateView gets the shared model, removes a
 * leftover tagged child fragment and inflates the layout. It then wires the cancel button, fills
 * the expiry text and registers two model listeners. onViewCreated asks for a fresh location.
 * After that, resolved-location callbacks refresh the address and scheduled-return events refresh
 * the expiry time. onDestroyView removes the same two listener instances, so each view lifetime
 * registers and unregisters them exactly once.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.location.Address
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.mobile_user_state.MusScreensModel
import time.Clock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.ResourceStrings

class FixedLocationFragment : MusSubFragment() {
    /**
     * Assigned in onCreateView before the listeners are registered or any coroutine reads it.
     */
    internal lateinit var model: MusScreensModel
    private var onResolvedLocationListener = OnResolvedLocationListener()
    private val scheduleListener = ScheduleListener()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without an activity no view is built, so no listener is registered and model stays
        // unassigned.
        val activity = activity ?: return null
        model = MusScreensModel.getInstance(activity)
        // Clears any child fragment under that tag left from an earlier view.
        removeChildFragment()
        val view = inflater.inflate(R.layout.mus_static_layout, container, false)
        view.findViewById<View>(R.id.musCancelStaticLocationButton)
            .setOnClickListener {
                // The fixed location is cleared first, and only then is reporting switched to
                // ACTIVE.
                model.clearFixedLocation(true)
                model.setLocationReportType(MusScreensModel.LocationReportType.ACTIVE)
            }
        setVoidTime(view)
        // The same listener instances must reach the unregister calls in onDestroyView, or the
        // model keeps callbacks into a dead view.
        model.registerForResolvedLocation(onResolvedLocationListener)
        model.register(MusScreensModel.Event.SCHEDULED_RETURN_FROM_SOMETHING, scheduleListener)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first display passes true; later refreshes from OnResolvedLocationListener pass
        // false.
        setFixedLocationAndGetCurrent(true)
    }

    override fun onDestroyView() {
        removeChildFragment()
        model.unregister(MusScreensModel.Event.SCHEDULED_RETURN_FROM_SOMETHING, scheduleListener)
        model.unregisterForResolvedLocation(onResolvedLocationListener)
        super.onDestroyView()
    }

    private fun removeChildFragment() {
        try {
            val removeFragment =
                childFragmentManager.findFragmentByTag("FixedLocationAndReturnFragmentAtFixed")
            // commit() is asynchronous, so the removal takes effect on a later main-thread pass.
            // Any exception here is swallowed.
            if (removeFragment != null) childFragmentManager.beginTransaction()
                .remove(removeFragment)
                .commit()
        } catch (e: Exception) {
            // Ignored: the child fragment may not exist
        }
    }

    private fun setFixedLocationAndGetCurrent(requestNew: Boolean) {
        // Returns silently once the view is gone, for example when a callback arrives after
        // onDestroyView.
        val rootView = view ?: return
        lifecycleScope.launch(Dispatchers.Main) {
            // Any exception while resolving or formatting leaves the previous address text
            // unchanged.
            try {
                rootView.findViewById<TextView>(R.id.musCurrentStaticLocationBlock).text =
                    MusScreensModel.addressToString(model.resolveLastLocation(requestNew))
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Ignores the delivered address and re-reads it from the model with requestNew false, so a
     * callback refreshes the text without asking for another resolution.
     */
    private inner class OnResolvedLocationListener : MusScreensModel.OnResolvedLocationAvailable {
        override fun onResolvedPosition(address: Address) {
            setFixedLocationAndGetCurrent(false)
        }
    }

    /**
     * Takes the view as a parameter because onCreateView calls it before the fragment's view
     * property is set.
     */
    private fun setVoidTime(view: View?) {
        lifecycleScope.launch(Dispatchers.Main) {
            view ?: return@launch
            val textView = view.findViewById<TextView>(R.id.musCurrentStaticLocationTimeLeft)
            val voidTime = model.returnFromFixedTime
            // When no return time is set, the label is hidden (GONE) instead of showing an empty
            // time.
            if (Clock.isSet(voidTime)) {
                textView.visibility = View.VISIBLE
                // Day.month without padding plus 24-hour time. For example, 5 March at 14:07
                // prints as "5.3 14:07".
                val text = SimpleDateFormat(
                    "d.M HH:mm",
                    Locale.getDefault()
                ).format(Date(voidTime))
                textView.text = ResourceStrings.getString(this@FixedLocationFragment, R.string.fixedLocationValidUntil, text)
            } else
                textView.visibility = View.GONE
        }
    }

    private inner class ScheduleListener : MusScreensModel.StateChangeListener {
        override fun onStateChange(event: MusScreensModel.Event, resultSuccessful: Boolean) {
            // Filters on the event even though this listener is registered only for
            // SCHEDULED_RETURN_FROM_SOMETHING.
            if (event == MusScreensModel.Event.SCHEDULED_RETURN_FROM_SOMETHING)
                setVoidTime(view)
        }
    }
}
