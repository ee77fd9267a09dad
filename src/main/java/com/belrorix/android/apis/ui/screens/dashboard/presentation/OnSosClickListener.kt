/*
 * Starts a panic slider when the user touches a view. On touch down it clears any pending location
 * permission request, hands a location-services check to launchUI, and adds a PanicSliderFragment
 * over the overlay layout. The slider's arguments carry the touch position relative to that
 * overlay and the originating event. Later events of the same gesture are forwarded to the slider
 * while it is visible, so the finger that opened it can drag it.
 */
package com.belrorix.android.apis.ui.screens.dashboard.presentation

import android.graphics.Point
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.belrorix.android.apis.R
import com.belrorix.android.apis.ui.permissions.PermissionManager
import com.belrorix.android.apis.ui.screens.PanicSliderFragment
import com.belrorix.android.apis.ui.screens.dashboard.DashboardV2Fragment
import com.belrorix.android.apis.utils.coroutines.launchUI
import java.util.concurrent.atomic.AtomicBoolean

class OnSosClickListener(private val fragment: DashboardV2Fragment) : View.OnClickListener,
    View.OnTouchListener {

    private var panicSliderFragment: PanicSliderFragment? = null
    private val clickInProgress = AtomicBoolean(false)

    override fun onClick(view: View) {
    }

    fun getFragment(): DashboardV2Fragment {
        return fragment
    }
    private fun showPanicSlider(view: View, motionEvent: MotionEvent?) {
        try {
            // Each array receives [x, y] in window coordinates; subtracting the overlay's origin
            // puts the point in the overlay's frame, e.g. view (300, 800) minus overlay (0, 200)
            // gives (300, 600). If the overlay is not found, its array stays at zero and the point
            // equals the window position.
            val locationHead = IntArray(2)
            val locationOverlay = IntArray(2)
            view.getLocationInWindow(locationHead)
            val overlayLayout = fragment.activity?.window?.findViewById<View>(R.id.overlayLayout)
            overlayLayout?.getLocationInWindow(locationOverlay)
            // Position of the touched view relative to the overlay layout
            val headPoint = Point(
                locationHead[0] - locationOverlay[0],
                locationHead[1] - locationOverlay[1]
            )
            // This local shadows the constructor property, which is why the transaction below
            // reaches the host through this.fragment.
            val fragment = PanicSliderFragment()
            panicSliderFragment = fragment;
            val bundle = Bundle()
            bundle.putParcelable("HeadPointExtra", headPoint)
            bundle.putBoolean("FakeMode", false)
            if (motionEvent != null) {
                bundle.putParcelable("CreatingMotionEvent", motionEvent)
            }
            fragment.setArguments(bundle);
            // When the host is not attached, fragmentManager is null and no slider is added.
            val transaction = this.fragment.fragmentManager?.beginTransaction()
            transaction?.add(R.id.overlayLayout, fragment, "FragmentTag");
            transaction?.addToBackStack("PanicSliderFragment")
            transaction?.commit()
        }catch (e: Exception) {
        }

    }
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                launchUI{
                    PermissionManager.instance.removeRequested(listOf(PermissionManager.Permission.LOCATION))

                    // A detached host skips the location-services check.
                    val activity = getFragment().activity ?: return@launchUI
                    PermissionManager.checkLocationServices(activity, true)
                }
                showPanicSlider(view, motionEvent)
                view.performClick()

                // Returning true on ACTION_DOWN claims the gesture, so the following move and up
                // events are delivered to this listener.
                return true
            }
            // Forward the remaining touch events to the visible slider
            if (panicSliderFragment != null) {
                // A slider that is still referenced but no longer visible receives no events.
                val f  = if (panicSliderFragment?.isVisible() == true) panicSliderFragment else null
                f?.getSlider()?.dispatchTouchEvent(motionEvent)
            }
            // Returns false for every event after the first, even when it has been forwarded.
            return false
    }
}
