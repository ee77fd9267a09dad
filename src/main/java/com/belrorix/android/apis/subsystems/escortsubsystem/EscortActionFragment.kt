/*
 * Hosts a single frame whose one child is swapped between a setup layout, an extend layout and a
 * countdown layout, chosen from the EscortModel state and the extending flag. The seek bar picks a
 * tick whose minutes are added to either the current time or the existing deadline, and starting
 * sends that deadline to the model. While counting down, a reusable timer keeps rescheduling
 * refreshes that redraw the ring angle and the remaining-time text. A model state listener is
 * added in onCreateView and removed in onDestroyView, and the timer is cancelled on pause and
 * rescheduled on resume.
 */
package com.belrorix.android.apis.subsystems.escortsubsystem

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import time.Clock
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.panic.EscortModel
import com.belrorix.android.apis.ui.buildingblocks.RoundCountdownIndicator
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.coroutines.launchUI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimerTask
import kotlin.math.max
import kotlin.math.min
import strings.ResourceStrings
import timing.ReusableTimer
import ui.units.DensityConverter
import app.ui.widgets.SeekBarTickLabelsListener

/**
 * Activation, setup and countdown of escort mode.
 */
@SuppressLint("LogNotTimber")
class EscortActionFragment : CustomArgsFragment() {

    /**
     * Lazy because buildTicks formats strings against this fragment, so it can only run once the
     * fragment is attached; seek bar progress is used directly as an index into this list.
     */
    private val ticks by lazy { buildTicks() }
    private var dueTimeView: TextView? = null
    private var minutesWindowView: TextView? = null
    private var timeExtendView: TextView? = null
    private var snoozeSlider: SeekBar? = null
    private var countdownIndicator : RoundCountdownIndicator? = null
    /**
     * Set by the extend button so that a countdown state shows the escort_extend layout instead of
     * the countdown; cleared only after startOrModifyEscort succeeds.
     */
    private var extending = false

    /**
     * Create a list of ticks on the seek bar with time offsets and captions.
     */
    private fun buildTicks() = listOf(
        Tick(3, "3"),
        Tick(15, "15"),
        Tick(30, "30"),
        Tick(45, "45"),
        Tick(60, ResourceStrings.format(this, R.string.hrsShortFormat, 1)),
        Tick(75, ""),
        Tick(90,"1:30"),
        Tick(105, ""),
        Tick(120, ResourceStrings.format(this, R.string.hrsShortFormat, 2)),
    )

    private val escortModel by lazy {
        EscortModel.getInstance(requireActivity())
    }

    /**
     * Shared by scheduleRefresh and cancelTimer and disposed in onDestroyView.
     */
    private val timer = ReusableTimer()

    /**
     * Turns the slider position into a deadline, shows it, and when start is true also sends it to
     * the model; for example, progress 4 selects the 60-minute tick, which adds 3,600,000 ms to
     * the base.
     */
    private fun applySeekBar(snoozeSlider: SeekBar?, start : Boolean, force : Boolean) {
        if(snoozeSlider == null)
            return
        val index = snoozeSlider.progress
        val minutes = ticks[index].min

        val lastExtensionMs = (minutes * 60L * 1000L)

        // Extend existing time or set start time to now
        val base = if(force) Clock.now() else escortModel.deadlineTime ?: Clock.now()

        // With force the base is now, otherwise an existing deadline is extended: a deadline of
        // 10:00 and the 15 tick give 10:15, and with no deadline 15 minutes are added to now.
        val croppedDeadline = base + lastExtensionMs

        showDueTime(croppedDeadline)
        showMinutesWindow(minutes)
        showTimeExtendBy(minutes)

        // Only this branch changes the model; on failure extending stays as it was and only a
        // toast is shown.
        if(start)
            launchUI {
                val result = escortModel.startOrModifyEscort(croppedDeadline)
                if(result) {
                    extending = false
                    setupViewForState()
                } else {
                    Toast.makeText(activity, R.string.failed_to_send, Toast.LENGTH_LONG).show()
                }
            }
    }

    /**
     * Only the time of day is shown, in 24-hour HH:mm in the default locale, so a deadline past
     * midnight carries no date.
     */
    private fun showDueTime(croppedDeadline : Long) {
        dueTimeView?.text =
            ResourceStrings.format(this, R.string.escortDueTimeFormat,
                SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(croppedDeadline)))
    }

    private fun setupEscortCountdownView(view: View, recreating: Boolean) {
        // When recreating, the cached indicator is dropped and found in the new view; the colour
        // and dash pattern are applied only to a freshly found indicator.
        countdownIndicator = (if(recreating) null else countdownIndicator) ?: view.findViewById<RoundCountdownIndicator>(
                R.id.escort_countdown_indicator).apply {
            setComplementaryColour(ContextCompat.getColor(view.context, R.color.greyish))
            setDashPattern(RoundCountdownIndicator.dashPattern(DensityConverter(view.context).dpToFloatConverter(100), 60f))
        }

        // Stroke colour of the circle border
        val strokeColour = if(escortModel.state == EscortModel.State.COUNTDOWN_AFTER_WARNING) {
            R.color.light_red
        } else {
            R.color.tealish
        }

        // Set on every call so the ring turns red once the state reaches COUNTDOWN_AFTER_WARNING.
        countdownIndicator?.setStrokeColour(ContextCompat.getColor(view.context, strokeColour))

        // Starts the refresh loop; after this first run, TimerJob reschedules using the delay
        // returned by refreshCountdown.
        scheduleRefresh(100)

        view.findViewById<View>(R.id.escort_countdown_button_extend).setOnClickListener {
            // Switches to the extend layout only while an escort is active.
            if(escortModel.isActiveEscort) {
                extending = true
                setupViewForState()
            }
        }

        view.findViewById<View>(R.id.escort_countdown_button_cancel).setOnClickListener {
            launchUI {
                // The view is rebuilt only if the model reports that the abort succeeded.
                if(escortModel.abortEscortMode()) {
                    setupViewForState()
                }
            }
        }

        // Fills the text immediately rather than waiting for the first timer refresh.
        escortModel.msRemaining?.also { msRemaining ->
            updateCountdownText(view, msRemaining)
        }
    }

    /**
     * Serves both escort_setup and escort_extend, which share the same slider, text and button
     * ids.
     */
    private fun setupSetupView(view: View, recreating: Boolean) {
        val labels: ImageView? = view.findViewById(R.id.escort_setup_snooze_slide_ticks)
        val labelNames = ticks.map { it.caption }
        // A layout that has the slider must also contain the tick image, because labels is
        // asserted non-null here.
        if (recreating || snoozeSlider == null) {
            snoozeSlider = view.findViewById<SeekBar>(R.id.escort_setup_snooze_slide)?.apply {
                addOnLayoutChangeListener(SeekBarTickLabelsListener(labels!!, this, labelNames.toTypedArray()))

                // With 9 ticks the progress range is 0..8, matching the indices of ticks.
                max = labelNames.size - 1

                setOnSeekBarChangeListener(SeekBarListener())
            }
        }

        view.findViewById<TextView?>(R.id.escort_setup_need_escort)?.text = ResourceStrings.format(this, R.string.escortNeedEscort)
        view.findViewById<TextView?>(R.id.escort_setup_explanation_text)?.text = ResourceStrings.format(this, R.string.escortWorriedToWalkAlone)
        view.findViewById<TextView?>(R.id.escort_setup_what_is_the_escort_time)?.text = ResourceStrings.format(this, R.string.escortWhatIsTheEstimatedEscortTime)
        view.findViewById<TextView?>(R.id.escort_setup_button_start)?.text = ResourceStrings.format(this, R.string.StartEscort)

        // Each cached text view is looked up again in the new layout when recreating or when
        // nothing is cached yet.
        timeExtendView = (if(timeExtendView == null || recreating)
            view.findViewById(R.id.escort_setup_time_extend_by) else timeExtendView)

        dueTimeView = (if(recreating)
            null else dueTimeView) ?: view.findViewById(R.id.escort_setup_due_time)

        minutesWindowView = (if(minutesWindowView == null || recreating)
            view.findViewById(R.id.escort_setup_minutes_window) else minutesWindowView)

        // A preview only: the deadline is computed from the existing deadline or now, and nothing
        // is sent.
        applySeekBar(snoozeSlider, false, false)
    }

    private fun showTimeExtendBy(minutes : Int) {
        timeExtendView?.text = minutes.toString()
    }

    private fun showMinutesWindow(minutes : Int) {
        minutesWindowView?.text = minutes.toString()
    }

    /**
     * A null view means the fragment's own root frame; the work is posted through launchUI.
     */
    fun setupViewForState(view: ViewGroup? = null) {
        launchUI {
            setupViewForStateSync(view)
        }
    }

    private fun setupViewForStateSync(group: ViewGroup?) {
        var v = group
        if(v == null)
            // The root must be a FrameLayout; without a fragment view nothing happens.
            v = this.view as FrameLayout? ?: return

        val activity = activity
        val inflater = activity?.layoutInflater ?: return

        val transientState = escortModel.state.isTransient

        // Always true, so every pass rebinds the cached views to the newly inflated layout.
        var recreateCauseInit = true

        // These lookups search the layout currently attached, before the new child is added, and
        // enable its buttons only in a transient state.
        this.view?.findViewById<View>(R.id.escort_setup_button_cancel)?.isEnabled = transientState
        this.view?.findViewById<View>(R.id.escort_setup_button_start)?.isEnabled = transientState
        this.view?.findViewById<View>(R.id.escort_setup_button_restart)?.isEnabled = transientState

        var view: View? = null
        // True only for the countdown layout; every other outcome cancels the refresh timer.
        val recreate = when(escortModel.state) {
            EscortModel.State.DISARMED -> {
                setupSetupView(inflater.inflate(R.layout.escort_setup, v,false)
                    .also {
                        view = it
                    }, recreateCauseInit)
                false
            } EscortModel.State.COUNTDOWN, EscortModel.State.COUNTDOWN_AFTER_WARNING -> {
                if(extending) {
                    setupSetupView(inflater.inflate(R.layout.escort_extend, v,false).also { view = it }, recreateCauseInit)
                    false
                } else {
                    setupEscortCountdownView(inflater.inflate(R.layout.escort_countdown, v,false)
                        .also { view = it }, recreateCauseInit)
                    true
                }
            }
            else -> {
                // Other states inflate nothing, so view stays null and the current child is left
                // in place.
                false
            }
        }
        if(!recreate) {
            cancelTimer()
        }

        view?.also { view ->
            v.addView(view)
            // The new child is added before the older ones are removed from the front, so the
            // frame is never empty and ends with exactly one child.
            while(v.childCount > 1)
                v.removeViewAt(0)

            // Start and restart both force the base to now, start the escort, and then rebuild the
            // view.
            val button = view.findViewById<View>(R.id.escort_setup_button_start)
                ?: view.findViewById<View?>(R.id.escort_setup_button_restart)

            button?.setOnClickListener {
                applySeekBar(snoozeSlider, true, true)
                setupViewForState(v)
            }

            view.findViewById<View>(R.id.escort_setup_button_cancel)?.setOnClickListener {
                launchUI {
                    if(escortModel.abortEscortMode()) {
                        setupViewForState()
                    }
                }
            }
        }
    }

    /**
     * Empty until onCreateView registers the listener.
     */
    private var stateListenerId : String = ""

    /**
     * Runs on the timer's thread, moves to the UI through launchUI, and reschedules itself only
     * while refreshCountdown returns a positive delay.
     */
    inner class TimerJob : TimerTask() {
        override fun run() {
            launchUI {
                refreshCountdown().also {
                    if (it > 0)
                        scheduleRefresh(it)
                }
            }
        }
    }

    @Synchronized
    private fun scheduleRefresh(ms : Long) {
        // Pending tasks are cancelled first so refreshes do not stack; a delay of zero or less
        // schedules nothing, which ends the loop.
        if(ms > 0) {
            timer.cancelTasks()
            timer.schedule(TimerJob(), ms)
        }
    }

    @Synchronized
    private fun cancelTimer() {
        timer.cancelTasks()
    }

    /**
     * Returns the delay until the next refresh, or -1 when the model has no remaining time or the
     * escort has expired.
     */
    private fun refreshCountdown(view : View? = null) : Long {
        val v = view ?: (this@EscortActionFragment).view
        val formatCountdown = { ms: Long ->
            SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(ms))
        }
        var ms = -1L
        escortModel.msRemaining?.also { lastMs ->
            val now = escortModel.countdownStartTime ?: Clock.now()
            escortModel.refreshState()

            when(escortModel.state) {
                EscortModel.State.COUNTDOWN_AFTER_WARNING -> {
                    // The ring spans a two-minute window, so 30,000 ms left gives 90 degrees;
                    // refreshes then come every second.
                    countdownIndicator?.setAngle((360L * lastMs / (120L * 1000)).toFloat())
                    ms = 1000L
                } EscortModel.State.COUNTDOWN -> {
                    // The next refresh lands at the one-minute mark at the latest, so 65,000 ms
                    // left gives 5,000; at 60,000 or less the result is not positive and the loop
                    // stops.
                    ms = min(10000L, lastMs - 60 * 1000)
                    val totalMs = (escortModel.deadlineTime?.minus(now) ?: -1L)
                    // The fraction of the whole escort still left: a 30-minute escort with 15
                    // minutes left gives 180 degrees.
                    countdownIndicator?.setAngle((360L * lastMs / totalMs).toFloat())
                } EscortModel.State.EXPIRED -> {
                    countdownIndicator?.setAngle(0.toFloat())
                } else -> {
                    // Other states keep polling every 10 seconds.
                    ms = 10000L
                }
            }
            updateCountdownText(v, lastMs)
        }
        return ms
    }

    /**
     * The warning phase shows truncated seconds (4,500 ms shows 4); the countdown shows minutes
     * rounded to the nearest one (89,000 ms shows 1, 90,000 ms shows 2). Negative values are
     * clamped to 0, and other states leave the text and colour unchanged.
     */
    private fun updateCountdownText(v: View?, lastMs: Long) {
            val context = activity ?: return
            v ?: return

            val timeLeft = v.findViewById<View>(R.id.escort_countdown_circle_time_left) as? TextView ?: return
            val timeLeftUnit = v.findViewById<View>(R.id.escort_countdown_circle_time_left_unit) as? TextView ?: return

            val remainingTextColour = when(escortModel.state) {
                EscortModel.State.COUNTDOWN_AFTER_WARNING -> {
                    timeLeft.text = max(0L, (lastMs / 1000)).toString()
                    timeLeftUnit.text = ResourceStrings.format(this, R.string.secs)
                    ContextCompat.getColor(context, R.color.light_red)
                } EscortModel.State.COUNTDOWN -> {
                    timeLeft.text = (max(0L, ((lastMs + 30 * 1000) / (60 * 1000)))).toString()
                    timeLeftUnit.text = ResourceStrings.format(this, R.string.mins)
                    ContextCompat.getColor(context, R.color.tealish)
                } else -> {
                    null
                }
            }

            remainingTextColour?.also {
                timeLeft.setTextColor(it)
                timeLeftUnit.setTextColor(it)

            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return (inflater.inflate(R.layout.full_size_frame, container, false) as FrameLayout)
            .apply {
                setBackgroundResource(R.drawable.round_grey_frame_with_thin_line)
                // The state is refreshed before the first layout is chosen.
                escortModel.refreshState()
                setupViewForState(this)
            }
            .also {
                stateListenerId = escortModel.addOnStateChangeListener {
                    // Changes that arrive while the fragment is not active do not rebuild the
                    // view.
                    if (isActive)
                        setupViewForState()
                }
            }
    }

    override fun onDestroyView() {
        // The listener is removed, pending refreshes are cancelled, and then the timer is
        // disposed.
        escortModel.removeOnStateChangeListener(stateListenerId)
        cancelTimer()
        timer.dispose()
        super.onDestroyView()
    }

    override fun onPause() {
        // No refreshes run while the fragment is paused.
        cancelTimer()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Brings the state up to date after the pause, rebuilds the view, and restarts the refresh
        // loop only for an active escort.
        escortModel.refreshState()
        setupViewForState()

        if(escortModel.isActiveEscort) {
            scheduleRefresh(100)
        }
    }
    companion object {
        const val maxSlots = 8
    }

    /**
     * min is the number of minutes applySeekBar adds to the deadline base; caption is passed to
     * the tick label listener.
     */
    private data class Tick(val min: Int, var caption : String)

    private inner class SeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Dragging only updates the preview.
            applySeekBar(seekBar, false, false)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // Releasing the thumb sends the deadline only in extend mode, without force, so the
            // minutes are added to the current deadline.
            applySeekBar(seekBar, extending, false)
        }
    }
}
