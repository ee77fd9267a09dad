/*
 * Shows a slide-to-send-SOS overlay whose seek bar, once released at 90 or more, launches the
 * panic screen, optionally after fetching the closest point of interest through the view model.
 * Releasing below that animates the bar back to zero. With a background, a one-second timer
 * removes the overlay after each reset, and a call-centre message is kept up to date through a
 * model listener. The animator, the timer and the layout flag are shared between the seek-bar
 * callbacks and the fragment, so starting a touch must cancel the running snap-back and the
 * pending timeout before the drag continues.
 */
package com.belrorix.android.apis.ui.screens

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import app.http.headers.ifNull
import app.math.LinearMapper
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.reporter.model.AddressResult
import com.belrorix.android.apis.features.reporter.utils.getEmergencyDispatchCenterPhoneNumber
import com.belrorix.android.apis.features.reporter.utils.isClosestPoiOverrideLocation
import com.belrorix.android.apis.features.reporter.utils.isClosestPoiOverrideSosLocation
import com.belrorix.android.apis.features.sos.dialEmergency
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.ui.buildingblocks.PanicSlider
import com.belrorix.android.apis.ui.screens.dashboard.presentation.PanicViewModel
import com.belrorix.android.apis.utils.resource.Resource
import com.belrorix.android.apis.utils.threading.JobManager
import strings.ResourceStrings
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

class PanicSliderFragment : CustomArgsFragment() {

    companion object {}

    /**
     * Holds the running snap-back animation so a new touch can cancel it; null when none is
     * running.
     */
    private var animator: ObjectAnimator? = null
    private var fakeMode = false
    /**
     * Written only inside the synchronized startTimeout and cancelTimeout.
     */
    private var timer: Timer? = null
    private var slider: PanicSlider? = null
    private var noBackground = false
    /**
     * Becomes true after the root view's first layout and is never cleared; until then a release
     * just zeroes the bar without triggering anything.
     */
    private val layoutChanged = AtomicBoolean(false)
    private val layoutListener = LayoutChangeListener()
    private val callCentreListener = CallCentreListener()

    private val viewModel: PanicViewModel by viewModels()

    /**
     * Only the y coordinate of the passed point is applied; without the argument the container
     * keeps its laid-out position.
     */
    private fun applyHeadPointOffset(parent: View) {
        val point = arguments?.getParcelable<Point>("HeadPointExtra")
        if (point != null) {
            val seekBarContainer: View = parent.findViewById(R.id.panicSeekBarContainer)
            seekBarContainer.y = point.y.toFloat()
        }
    }

    /**
     * Runs after a snap-back ends or after a release before layout, restarting the one-second
     * dismiss countdown only in background mode; any exception is swallowed.
     */
    private fun resetSlider() {
        try {
            animator = null

            if (!noBackground) {
                startTimeout()
            }
        } catch (e: Exception) {
        }
    }

    private fun animateProgressBack(seekBar: SeekBar) {
        // Animates from the current value down to 0 over 300 ms, so a release at 60 eases back to
        // 0; the end callback then calls resetSlider.
        animator = ObjectAnimator.ofInt(seekBar, "progress", seekBar.progress, 0)
        animator?.duration = 300
        animator?.interpolator = DecelerateInterpolator()
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                resetSlider()
            }
            override fun onAnimationCancel(animator: Animator) {}
        })
        animator?.start()
    }

    private inner class SeekBarListener(private val parentView: View) : SeekBar.OnSeekBarChangeListener {
        /**
         * The mapped value, clamped to 0..1, becomes the hint's alpha in onProgressChanged, and
         * the hint is hidden when it reaches 0.
         */
        private val progressMapper = LinearMapper(30.0, 70.0, 1.0, 0.0).clampTo(0.0, 1.0)
        private var lastProgress = 0

        /**
         * If the fragment has no activity, the countdown may already have started but no panic
         * screen opens and the overlay stays; otherwise background mode removes the overlay and
         * no-background mode snaps the bar back for reuse.
         */
        private fun proceedWithAddress(bar: SeekBar, address: AddressResult?) {
            view?.findViewById<View>(R.id.mainProgress)?.visibility = View.INVISIBLE

            if (!fakeMode) {
                val model = PanicModel.getInstance(activity)
                model?.startCountdown(address)
            }

            val b = Bundle()
            b.putBoolean("FakeMode", fakeMode)
            val intent = PanicActivity.createIntent(activity ?: return, b, false)
            startActivity(intent)

            if (!noBackground) {
                dismiss()
            } else {
                animateProgressBack(bar)
            }
        }

        /**
         * LOADING shows the spinner, SUCCESS passes the possibly null data on, and every other
         * status opens a dialog whose message falls back to a formatted string with the
         * dispatch-centre number when the resource has no message text.
         */
        private fun handleResource(resource: Resource<*>, bar: SeekBar) {
            when (resource.status) {
                Resource.Status.LOADING -> view?.findViewById<View>(R.id.mainProgress)?.visibility = View.VISIBLE
                Resource.Status.SUCCESS -> {
                    val address = resource.data as AddressResult?
                    proceedWithAddress(bar, address)
                }
                else -> {
                    val dialog = AlertDialog.Builder(parentView.context)
                        .setMessage(resource.message ?: ResourceStrings.getString(
                            this@PanicSliderFragment,
                            resource.messageRes ?: R.string.sosPoiNotFoundMessage,
                            getEmergencyDispatchCenterPhoneNumber(requireContext())
                        ))
                        .setPositiveButton(ResourceStrings.getString(
                            this@PanicSliderFragment,
                            R.string.sosNoPoiCallEmergency,
                            getEmergencyDispatchCenterPhoneNumber(requireContext())
                        )) { _, _ ->
                            dialEmergency(requireActivity())
                            // The dialog's dismiss listener also removes the overlay, so either
                            // button ends the fragment.
                            dismiss()
                        }
                        .setNegativeButton(
                            ResourceStrings.getString(
                            this@PanicSliderFragment,
                            R.string.sosNoPoiDismiss
                        )) { dialog, _ -> dialog.dismiss() }
                        .setOnDismissListener { dismiss() }
                        .create()
                    dialog.show()
                }
            }
        }

        /**
         * lastProgress is captured at touch start, so a drag that began above 30 is pinned there;
         * from 10 the bar moves freely and the hint is refreshed on each change.
         */
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // A touch that started past 30 keeps the slider where it was
            if (lastProgress > 30 && fromUser) {
                seekBar.progress = lastProgress
                return
            }

            val hint = parentView.findViewById<TextView>(R.id.seekBarHint)
            hint.text = ResourceStrings.getString(this@PanicSliderFragment, R.string.slideForSos)
            val actual = progressMapper.map(progress.toDouble()).toFloat()
            hint.visibility = if (actual > 0) View.VISIBLE else View.GONE
            hint.alpha = actual
        }

        /**
         * Asks the model to look up the call centre as soon as a touch begins, so the result may
         * be ready by release.
         */
        override fun onStartTrackingTouch(seekBar: SeekBar) {
            val model = PanicModel.getInstance(seekBar.context)
            model?.findCallCentre()

            // Cancelling a running animator also delivers its end callback, which restarts the
            // timeout through resetSlider, so cancelTimeout must come after this.
            animator?.cancel()
            animator = null

            cancelTimeout()
            lastProgress = seekBar.progress
        }

        /**
         * Before layout the bar is zeroed; below 90 it animates back; at 90 or more it triggers,
         * so a release at 85 returns and one at 95 proceeds.
         */
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            val bar = seekBar
            if (!layoutChanged.get()) {
                bar.progress = 0
                resetSlider()
                return
            }

            if (bar.progress < 90) {
                animateProgressBack(bar)
            } else {
                // Only when both override checks hold is the address fetched first; otherwise the
                // panic screen starts at once with no address.
                val async = (isClosestPoiOverrideLocation() && isClosestPoiOverrideSosLocation())
                if (async) {
                    // Observed with the view lifecycle, so each emission, including LOADING, goes
                    // through handleResource until the view is destroyed.
                    viewModel.getClosestPOI().observe(viewLifecycleOwner) { value ->
                        handleResource(value, bar)
                    }
                } else {
                    proceedWithAddress(bar, null)
                }
            }
        }
    }

    private inner class LayoutChangeListener : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // Any layout pass at all sets the flag.
            layoutChanged.set(true)
        }
    }

    private inner class CallCentreListener : Runnable {
        override fun run() {
            // The work is posted to the main thread and skipped when the view is gone or the
            // activity is not active.
            JobManager.runMain {
                val parent = view ?: return@runMain
                if (activityIsActive()) {
                    showCallCentreMessage(parent)
                }
            }
        }
    }

    private fun showCallCentreMessage(parent: View) {
        val act = activity ?: return
        val space = parent.findViewById<TextView>(R.id.slideToSendSosMessageToNumber)
        space.visibility = View.VISIBLE
        val panicModel = PanicModel.getInstance(act)
        val callCentre = panicModel?.callCentre

        // The recipient is chosen by ifNull from the call-centre name and the organization name.
        val recipient = ifNull(callCentre?.name, ConfigurationStore.getInstance().userDetails.organizationName)
        // When dialing is skipped on SOS the text view is still made visible but shows empty text.
        val messageHtml: CharSequence = if (PermissionProfileResolver.skipDialingOnSos()) {
            ""
        } else {
            Html.fromHtml(String.format("%s<br/><br/><b>%s</b>", str(R.string.slideToSendSosMessageTo), recipient))
        }
        space.text = messageHtml
    }

    @Synchronized
    private fun startTimeout() {
        // A new Timer is created on each call; the task fires once after 1000 ms on the timer
        // thread and posts dismiss to the main thread.
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                JobManager.runMain {
                    dismiss()
                }
            }
        }, 1000)
    }

    /**
     * Removes this fragment and pops the back-stack entry named PanicSliderFragment inclusively;
     * does nothing if no fragment manager is attached.
     */
    private fun dismiss() {
        val mgr = fragmentManager ?: return
        mgr.beginTransaction()
            .remove(this@PanicSliderFragment)
            .commit()
        mgr.popBackStack("PanicSliderFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * Cancels, purges and drops the timer so its pending dismiss cannot fire; synchronized with
     * startTimeout on the same field.
     */
    @Synchronized
    private fun cancelTimeout() {
        timer?.cancel()
        timer?.purge()
        timer = null
    }

    /**
     * Null until onCreateView has run.
     */
    fun getSlider(): PanicSlider? {
        return slider
    }

    /**
     * Returns null without inflating when there is no activity; the flags read here decide
     * colours, timeout and the call-centre message.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val act = activity ?: return null
        fakeMode = arguments?.getBoolean("FakeMode", false) ?: false
        noBackground = arguments?.getBoolean("NoBackground", false) ?: false

        val view = inflater.inflate(R.layout.panic_slider_layout, container, false)
        val hintText = view.findViewById<TextView>(R.id.seekBarHint)
        hintText.text = ResourceStrings.getString(this, R.string.slideForSos)

        // Registered on the freshly inflated view so its first layout sets layoutChanged.
        view.addOnLayoutChangeListener(layoutListener)

        val defaultBackgroundColour = ContextCompat.getColor(act, R.color.panic_slider_shade)
        view.setBackgroundColor(if (noBackground) Color.TRANSPARENT else defaultBackgroundColour)

        val panicSlider = view.findViewById<PanicSlider>(R.id.panicStartSlider)
        panicSlider.setOnSeekBarChangeListener(SeekBarListener(view))

        applyHeadPointOffset(view)

        val event = arguments?.getParcelable<MotionEvent>("CreatingMotionEvent")
        // The motion event passed in the arguments is handed straight to the slider before it
        // takes focus.
        if (event != null) {
            panicSlider.dispatchGenericMotionEvent(event)
        }
        panicSlider.requestFocusFromTouch()
        slider = panicSlider

        // Background mode adds tap-to-dismiss, the first timeout, and the call-centre listener
        // paired with its removal in onDestroyView.
        if (!noBackground) {
            view.setOnClickListener {
                dismiss()
            }
            startTimeout()
            panicSlider.setBackgroundColour(ContextCompat.getColor(act, R.color.panicSliderHippodromeBright))
            view.findViewById<View>(R.id.panicSeekBarContainer)
                .setBackgroundColor(ContextCompat.getColor(act, android.R.color.transparent))
            val panicModel = PanicModel.getInstance(act)
            panicModel?.addOnCallCentreListener(callCentreListener)

            showCallCentreMessage(view)
        }
        return view
    }

    override fun onDestroyView() {
        // Removing the listeners here matches their registration in onCreateView, so callbacks
        // stop once the view is gone.
        view?.removeOnLayoutChangeListener(layoutListener)
        val panicModel = PanicModel.getInstanceWithoutInit()
        panicModel?.removeOnCallCentreListener(callCentreListener)
        super.onDestroyView()
    }
}
