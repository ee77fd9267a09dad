/*
 * Runs the on-screen countdown that comes before an SOS, and starts the SOS query once it runs
 * out. onCreateView has the shared PanicModel prepare the countdown and records its full length.
 * onResume then starts a coroutine that ticks every 10 ms and redraws the seconds, the progress
 * bar and the status lines from the model's deadline. When the deadline passes, the tick calls
 * querySos through the activity's SosViewModel, and SosResultReceiver passes the result broadcasts
 * back to PanicModel. onPause undoes each registration made in onResume and stops the tick, so the
 * two must stay paired.
 */
package com.belrorix.android.apis.ui.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import com.belrorix.android.apis.controllers.videocontroller.VideoController
import com.belrorix.android.apis.features.common.newRegisterReceiver
import com.belrorix.android.apis.features.sos.presentation.SosViewModel
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.storage.SPrefs
import com.belrorix.android.apis.utils.connectivity.NetworkConnectivityManager
import com.belrorix.android.apis.utils.coroutines.launchUI
import strings.localizedString
import time.Clock
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class PanicCountdownFragment : CustomArgsFragment() {

    private var model: PanicModel? = null
    private lateinit var holder: ViewHolder
    private var refreshJob: Job? = null
    private lateinit var networkConnectivityManager: NetworkConnectivityManager

    private val sosViewModel: SosViewModel by activityViewModel()
    private val sosResultReceiver = SosResultReceiver()

    /**
     * Full countdown length in milliseconds, set by prepareCountdown and used as the divisor for
     * the progress fraction; it stays -1 until prepareCountdown runs.
     */
    private var countdownTotal = -1L

    private val commEventHandler = ModelCommEventHandler()

    enum class Mode {
        NORMAL,
        BRACE
    }

    /**
     * Read from the arguments in onCreateView; BRACE hides the cancel button, which leaves no way
     * to abort the countdown from this screen.
     */
    private var mode  = Mode.NORMAL

    private class ViewHolder(view: View) {
        val leftTimeText: TextView = view.findViewById(R.id.panicCountdownLeftTime)
        val progressBar: ProgressBar = view.findViewById(R.id.panicCountdownProgress)
        val retryButton: Button = view.findViewById(R.id.panicCountdownCancelButton)
        val noConnectivityLayout: View = view.findViewById(R.id.sosNoConnectivityLayout)
        val titleText: TextView = view.findViewById(R.id.sosNoConnectivityTitleTextView)
        val bodyText: TextView = view.findViewById(R.id.sosNoConnectivityBodyTextView)
    }

    private val onNetworkConnectivityListener = object : NetworkConnectivityManager.NetworkListener {
        override fun networkDown() {
            // Both callbacks switch to the main thread through lifecycleScope before touching the
            // view, and they only toggle the no-connectivity banner.
            lifecycleScope.launch(Dispatchers.Main) {
                holder.noConnectivityLayout.visibility = View.VISIBLE
            }
        }
        override fun networkUp() {
            lifecycleScope.launch(Dispatchers.Main) {
                holder.noConnectivityLayout.visibility = View.GONE
            }
        }
    }

    private inner class ModelCommEventHandler : PanicModel.CommEventListener {
        override fun onCommEvent(event: String?) {
            // Only the TempFailure event changes the screen, by replacing the upper status line
            // with the retrying text; the view lookup is null-safe, so an event that arrives after
            // the view is gone does nothing.
            if (event == "TempFailure")
                updateUpperLineOnMain()
        }

        private fun updateUpperLineOnMain() {
            lifecycleScope.launch(Dispatchers.Main) {
                view?.findViewById<TextView>(R.id.countdownSosText1)?.text =
                    ViewHooks.getText(this@PanicCountdownFragment, R.string.retryingSos)
            }
        }
    }

    class SosResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Handles only the two actions that registerSosReceiver registers: success passes the
            // sos_id extra (-1 if it is absent) to reportStartedSos as started, and failure marks
            // the user as not in an SOS.
            when (intent?.action) {

                "success_query_sos_result" -> {
                    val sosId = intent.getLongExtra("sos_id_result", -1)
                    PanicModel.getInstance(context)?.reportStartedSos(context!!, sosId, true)
                }

                "failure_query_sos_result" -> {
                    PanicModel.getInstance(context)?.userIsNotInSos()
                }

                else -> {}
            }
        }
    }

    override fun back() = true

    /**
     * Called by the cancel button; after the steps below, it reports CountdownDismissed to the
     * interaction listener.
     */
    private fun abortCountdown(context:Context) {
        // The timer stops first: its next tick would take the aborted countdown (no deadline) for one that ran out.
        stopRefreshTimer()
        model?.abortCountdown()
        // try to stop the recording
        try {
            // Any exception from stopping the video is swallowed, so the dismissal below is still
            // reported.
            VideoController().stopVideo(context)
        } catch (_: Exception) {
        }
        callInteractionListener("CountdownDismissed", null)
    }

    private fun readMode() : Mode {
        // If the arguments or the key are missing, the mode falls back to NORMAL.
        return Mode.values()[arguments?.getInt("Mode", Mode.NORMAL.ordinal) ?: Mode.NORMAL.ordinal]
    }

    private fun onCancelClicked(view: View) {
        abortCountdown(view.context)
    }

    private fun querySos() {
        // Seeded with the current time, this gives an origin from 1 to 99,999, because the upper
        // bound is exclusive.
        val origin = Random(Clock.now()).nextInt(1, 100_000)
        val incidentId = ConfigurationStore.getInstance().userDetails.activeMissions.firstOrNull()?.incidentId
        // A missing stored id becomes an empty string before it is passed along.
        val lastOriginId = SPrefs(requireContext()).getString("last_origin_id_key", "") ?: ""
        sosViewModel.querySos(origin, lastOriginId)
    }

    private fun prepareCountdown() {
        model?.prepareCountDown()
        model?.getCountdownDeadline()
        // Milliseconds from now to the new deadline; for example, a deadline 5000 ms away stores
        // 5000 here.
        countdownTotal = Clock.millisUntil(getCountdownRemaining())
    }

    private fun getCountdownRemaining(): Long {
        return model?.getCountdownDeadline()?:-1
    }

    /**
     * Fades from transparent to opaque each second and restarts forever, so the sending text
     * blinks until updateCountdownBulk cancels the animation in its activating branch.
     */
    private fun createBlinkAnimation(): AlphaAnimation {
        return AlphaAnimation(0.0f, 1.0f).apply {
            interpolator = LinearInterpolator()
            duration = 1000
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
        }
    }

    private fun startRefreshTimer() {
        // idempotent...
        if (refreshJob?.isActive == true) return

        // launch a timer update - every 1/100th of a second
        refreshJob = launchUI {
            delay(10)
            while(true) {
                // A missing model gives -1, which is not in the future, so the tick goes straight
                // to the query branch.
                if (Clock.isInFuture(model?.getCountdownDeadline() ?: -1L)) {
                    updateCountdownBulk()
                } else {
                    // .. and once finished, query the server
                    querySos()
                    // keep ticking until the deadline is more than one second past, then show the sending state
                    while (Clock.millisSince(getCountdownRemaining()) <= 1000) delay(10)
                    updateCountdownBulk()
                    stopRefreshTimer()
                }
                // stopRefreshTimer in the branch above cancels this same job and clears
                // refreshJob, so the loop exits here before the next delay would throw the
                // cancellation.
                if (refreshJob == null) break
                delay(10)
            }
        }
    }

    private fun stopRefreshTimer() {
        refreshJob?.cancel()
        refreshJob = null
    }

    private fun registerSosReceiver() {
        val intentFilter = IntentFilter().apply {
            addAction("success_query_sos_result")
            addAction("failure_query_sos_result")
        }
        requireContext().newRegisterReceiver(sosResultReceiver, intentFilter)
    }

    private fun unregisterSosReceiver() {
        requireActivity().unregisterReceiver(sosResultReceiver)
    }

    private fun updateCountdownBulk() {

        lifecycleScope.launch(Dispatchers.Main) {
            // The update runs later on the main thread, so it draws nothing if the view is gone by
            // then.
            val v = view ?: return@launch

            val msRem = Clock.millisUntil(getCountdownRemaining())
            // Negative time clamps to 0, and roundToInt rounds half up: 2500 ms left shows 3, and
            // 2400 ms shows 2. With countdownTotal 5000 and 2500 ms left, the fraction is 0.5 and
            // the bar shows 50.
            val secsRem = (max(0L, msRem) / 1000f).roundToInt()
            val progressFraction  = max(0f, max(0L, msRem).toFloat() / countdownTotal)

            val leftTimeText  = holder.leftTimeText
            val progressBar = holder.progressBar

            val countdownText1 = v.findViewById<TextView>(R.id.countdownSosText1)
            val countdownText2 = v.findViewById<TextView>(R.id.countdownSosText2)
            leftTimeText.text = secsRem.toString()
            progressBar.progress = (progressFraction * 100.0).toInt()
            // The sending state starts more than one second past the deadline, the same threshold
            // the tick loop waits for; until then, including the first second after expiry, the
            // activating text stays and any blink is cancelled.
            if (Clock.millisSince(getCountdownRemaining()) > 1000) {
                leftTimeText.text = "--"
                countdownText2.visibility = View.INVISIBLE
                countdownText1.text = ViewHooks.getText(this@PanicCountdownFragment, R.string.sendingSos)
                countdownText1.startAnimation(createBlinkAnimation())
            } else {
                countdownText2.visibility = View.VISIBLE
                countdownText1.text = ViewHooks.getText(this@PanicCountdownFragment, R.string.activating)
                countdownText1.animation?.cancel()
                countdownText1.animation = null
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        mode = readMode()
        val v= inflater.inflate(R.layout.panic_countdown_layout, container, false)
        model = PanicModel.getInstance(activity)
        networkConnectivityManager = NetworkConnectivityManager.getOrCreate(requireContext())

        holder = ViewHolder(v).apply {
            progressBar.progress = 100
            retryButton.let {
                // Only NORMAL mode gets a clickable cancel button.
                if (mode != Mode.BRACE) {
                    retryButton.visibility = View.VISIBLE
                    it.setOnClickListener { clicked -> onCancelClicked(clicked) }
                } else {
                    it.visibility = View.GONE
                }
            }
            titleText.text = localizedString(R.string.warning)
            bodyText.text = localizedString(R.string.sosNoConnectivity)
            // The banner starts in the current connectivity state, because the listener only
            // reports changes after onResume adds it.
            noConnectivityLayout.visibility = if (networkConnectivityManager.hasAvailableTransport())View.GONE else View.VISIBLE
        }
        // Runs each time the view is created, which resets countdownTotal from the model's
        // deadline.
        prepareCountdown()
        return v
    }

    override fun onPause() {
        super.onPause()
        // The tick stops while the fragment is paused, so if the deadline passes in that time, the
        // first tick after resume sends the query.
        unregisterSosReceiver()
        stopRefreshTimer()
        model?.unRegisterCommEvents(commEventHandler)
        networkConnectivityManager.removeListener(onNetworkConnectivityListener)
    }

    override fun onResume() {
        super.onResume()
        registerSosReceiver()
        startRefreshTimer()
        // Draws at once, because the timer's first tick waits 10 ms.
        updateCountdownBulk()
        model?.registerCommEvents(commEventHandler)
        networkConnectivityManager.addListener(onNetworkConnectivityListener)
    }

    /**
     * Stores the mode's ordinal in the arguments, keeping any existing ones, and returns the
     * fragment for chaining; readMode reads the value back in onCreateView, so this must be called
     * before the view is created.
     */
    fun withMode(mode: Mode) : PanicCountdownFragment {
        arguments = (arguments ?: Bundle()).apply {
            putInt("Mode", mode.ordinal)
        }
        return this
    }
}
