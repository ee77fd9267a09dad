package com.belrorix.android.apis.ui.buildingblocks

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ListView

/**
 * Fires onOverScroll when a touch drag goes past the list's edge by more than threshold in one
 * step, at most once per cooldown period.
 */
class OverScrollingListView : ListView {
    /**
     * The time at which the last trigger fire was performed
     */
    private var lastOverScrollTime = 0L
    /**
     * This listener will fire once every [cooldownMillis] milliseconds each time
     * the [OverScrollingListView] is over-scrolled by a distance greater than [threshold], as
     * determined using [square]
     */
    var onOverScroll: () -> Unit = { defaultOverScrollAction() }
    private fun defaultOverScrollAction() {
        // Default listener is provided as a convenience in case the developer does not provide
        // an overridden or calls the method after they have started using the view.
    }
    /**
     * The length in pixels that approximates the user notion of one step of overscroll
     */
    private val threshold = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        30.0f, this.context.resources.displayMetrics
    )
    /**
     * The time in milliseconds that should elapse before the next trigger will be fired
     */
    private val cooldownMillis = 2000L

    private fun square(number: Number): Float {
        return number.toFloat() * number.toFloat()
    }


    override fun overScrollBy(
        deltaX: Int, deltaY: Int,
        scrollX: Int, scrollY: Int,
        scrollRangeX: Int, scrollRangeY: Int,
        maxOverScrollX: Int, maxOverScrollY: Int,
        isTouchEvent: Boolean
    ): Boolean {
        // Eligibility is decided before super runs; only touch-driven over-scroll counts, so
        // flings never fire. A zero lastOverScrollTime lets the first drag fire.
        val eligibleForOverScrollEvent = isTouchEvent
                && (System.currentTimeMillis() - lastOverScrollTime) > cooldownMillis
        // maxOverScrollY is replaced by twice the threshold, so the list can be pulled about 60dp
        // vertically whatever the caller passed. maxOverScrollX passes through.
        val result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                                        maxOverScrollX, (threshold * 2).toInt(),
                                        isTouchEvent)
        // Squared lengths avoid a square root. With a threshold of 60px, a delta of (40, 50) gives
        // 1600 + 2500 = 4100 > 3600, so it fires.
        if(eligibleForOverScrollEvent && (square(deltaX) + square(deltaY)) > square(threshold)) {
            // The timestamp is set before the callback runs, so the cooldown starts even if the
            // callback throws.
            lastOverScrollTime = System.currentTimeMillis()
            onOverScroll()
        }
        return result
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
