/*
 * Lets the user choose how long an offline state lasts: the spinner's chosen hours become the
 * shared MusScreensModel's returnFromOfflineTime, and a checkbox turns that return time on or off.
 * onCreateView gets the model, inflates the layout, fills the "then switch to" line and draws the
 * due-time block. It then clears the two once-only flags and queues the spinner and checkbox setup
 * on the main thread. Spinner picks and checkbox clicks both go through setupDueBySpinner and
 * setupEffectiveToLine. These turn the choice into a timestamp and show or hide the due-time block
 * to match.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.appinfo.AppInfo
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.mobile_user_state.MusScreensModel
import com.belrorix.android.apis.ui.utils.spinner.ObjectSpinnerAdapter
import time.Clock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OfflineSettingsFragment : MusSubFragment() {

    /**
     * The return is pending only when Clock.remaining reports a positive amount for the stored
     * time. A null model passes -1, the same value the checkbox writes when it is unticked.
     */
    fun isReturnToOnlineTimePending(): Boolean =
        Clock.remaining(model?.returnFromOfflineTime ?: -1) > 0

    /**
     * Set in onCreateView. Until then the ?. writes below do nothing.
     */
    var model: MusScreensModel? = null

    /**
     * Holds the spinner's choices in hours. It is built once per view by setupTimeSpinner, under
     * the guard of timeSpinnerIsSet.
     */
    var timeSpinnerAdapter: ObjectSpinnerAdapter<Float>? = null
    var timeSpinnerIsSet: Boolean = false

    var checkboxIsInitialised: Boolean = false

    /**
     * Reads the spinner's current position and maps it to hours. If there is no adapter or no
     * item, it falls back to 48 hours. It then stores now plus that time as the return time and
     * redraws the due line. The spinner listener and the checkbox click both pass fromSelection =
     * false, so neither of them re-enters the checkbox setup.
     */
    fun setupDueBySpinner(parent:View, fromSelection: Boolean) {

        val dueBySpinner = parent.findViewById<Spinner>(R.id.offlineEffectiveForSpinner)
        val index = dueBySpinner.selectedItemPosition
        val hours = timeSpinnerAdapter?.getItem(index)?.toFloat() ?: 48f

        // Hours become milliseconds. For example, 2 hours add 7,200,000 ms, and the 1/360 debug
        // entry adds 10,000 ms.
        model?.returnFromOfflineTime = Clock.now() + (hours * 3600000L).toLong()

        setupEffectiveToLine(parent)

        if (fromSelection)
            setupDueCheckbox(parent)
    }

    /**
     * Runs on the main thread. It ticks the checkbox to match the pending state, then attaches the
     * click handler.
     */
    private fun setupDueCheckbox(parent:View?) {

        if (null == parent)
            return

        lifecycleScope.launch(Dispatchers.Main) {

            val cbox = parent.findViewById<CheckBox>(R.id.offlineEffectiveForCheckbox)

            cbox.isChecked = isReturnToOnlineTimePending()

            // Attaches the click listener once per view, even though this block can run again.
            if (!checkboxIsInitialised) {
                checkboxIsInitialised = true

                cbox.setOnClickListener {

                    // Ticking recomputes the return time from the spinner's current pick.
                    // Unticking writes -1, so isReturnToOnlineTimePending turns false.
                    if (cbox.isChecked)
                        setupDueBySpinner(parent, false)
                    else
                        model?.returnFromOfflineTime = -1

                    // Needed for the unticked branch, which changes the model without redrawing
                    // anything else.
                    setupEffectiveToLine(parent)
                }
            }
        }
    }

    /**
     * Does nothing if there is no model or view. With "d-MMM h:mm", 5 March at 15:07 shows as
     * "5-Mar 3:07".
     */
    fun setupEffectiveToLine(parent:View?) {
        val pmodel = model ?: return
        parent ?: return

        val statusTextView = parent.findViewById<TextView>(R.id.offlineCurrentPendingStatusText)
        val dateFormatter = SimpleDateFormat("d-MMM h:mm", Locale.getDefault())
        val date = Date(pmodel.returnFromOfflineTime)

        if (isReturnToOnlineTimePending()) {

            parent.findViewById<View>(R.id.settingOfflineDueTimeBlock).visibility =
                View.VISIBLE

            statusTextView.text =
                str(
                    R.string.offlineCurrentPendingStatusDueFormat,
                    dateFormatter.format(date)
                )
        } else {
            parent.findViewById<View>(R.id.settingOfflineDueTimeBlock).visibility =
                View.GONE
        }
    }

    /**
     * Fills the spinner once per view and attaches its selection listener. No-op for a null view.
     */
    private fun setupTimeSpinner(parent: View?) {

        if (null == parent)
            return

        lifecycleScope.launch(Dispatchers.Main) {

            val timeSpinner = parent.findViewById<Spinner>(R.id.offlineEffectiveForSpinner)

            // Builds the adapter and listener once per view; later calls leave the spinner as it is.
            if (!timeSpinnerIsSet) {
                timeSpinnerIsSet = true

                timeSpinnerAdapter =
                    object : ObjectSpinnerAdapter<Float>(activity!!) {
                        // Entries of one hour or more show as whole hours. Smaller entries show in
                        // seconds: 1/360 × 3600 gives "10S" and 1/30 gives "120S".
                        override fun getMainCaption(item: Float): String =
                            if (item >= 1f)
                                "${item.toInt()}"
                            else
                                String.format(Locale.getDefault(),"%.0fS", (3600 * item))
                    }

                val dataSet = ArrayList<Float>()

                // Debug builds put two short entries before 1..99 hours, so position 0 means 10
                // seconds there and 1 hour in other builds.
                if (AppInfo.isDebugBuild()) {
                    dataSet.add((1f / 360f)) // 10S
                    dataSet.add((1f / 30f)) // 2min
                }

                for (i in 1..99)
                    dataSet.add(i.toFloat())

                timeSpinnerAdapter?.setDataSet(dataSet)
                timeSpinner.adapter = timeSpinnerAdapter
                // Makes sure a position is chosen, so setupDueBySpinner always finds an item.
                if (-1 == timeSpinner.selectedItemPosition)
                    timeSpinner.setSelection(0)

                val createdTime = Clock.now()

                timeSpinner
                    .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapterView: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {

                        // Ignores selection events arriving before Clock.elapsed passes 1500 from
                        // setup. This keeps the event a Spinner fires for its initial position
                        // from overwriting the stored return time.
                        if (Clock.elapsed(createdTime) > 1500.0) {
                            setupDueBySpinner(parent = parent, false)
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {}
                }
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Returns no view when the fragment has no activity.
        model = MusScreensModel.getInstance(activity ?: return null)

        val inflate =
            inflater.inflate(
                R.layout.offline_settings_layout,
                container,
                false
            )

        val rTo = (
                str(R.string.thenSwitchTo)
                        + " "
                        + str(R.string.onCall)
                )

        val thenSwitchTextView =
            inflate.findViewById<TextView>(R.id.offlineEffectiveThenText)

        thenSwitchTextView.text = rTo
        // Draws the due block from the stored model before the spinner exists.
        setupEffectiveToLine(inflate)

        // intercept user input for date.
        timeSpinnerIsSet = false
        // Cleared so that a fresh view from this same fragment gets its own adapter and click
        // listener.
        checkboxIsInitialised = false
        setupTimeSpinner(inflate)
        setupDueCheckbox(inflate)

        return inflate
    }
}
