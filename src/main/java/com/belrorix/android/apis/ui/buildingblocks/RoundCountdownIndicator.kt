/*
 * Draws a circular countdown ring made of two arcs. A primary arc sweeps clockwise from twelve
 * o'clock by the stored angle, and a complementary arc covers the rest of the circle in the other
 * direction. The angle and both paints live in one SpinnerState, which is filled from styled
 * attributes at construction and changed later by the chained setters; most of these setters
 * request a redraw. The companion object builds dash intervals that can be given to
 * setDashPattern.
 */
package com.belrorix.android.apis.ui.buildingblocks

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.belrorix.android.apis.R

import kotlin.math.PI

/**
 * This View renders an angle as represented by a pie slice
 */
class RoundCountdownIndicator : View {

    private var state = SpinnerState()

    private val arcBounds = RectF()

    /**
     * Angle to draw
     */
    fun setAngle(angle: Float): RoundCountdownIndicator {
        state.angle = angle
        // Changed angle, need to redraw the view
        postInvalidate()
        return this
    }

    fun setStrokeColour(colour: Int): RoundCountdownIndicator {
        state.strokePaint.color = colour
        // Paint color changed, need to redraw the view
        postInvalidate()
        return this
    }

    fun setComplementaryColour(colour: Int): RoundCountdownIndicator {
        state.complementaryPaint.color = colour
        // Paint color changed, need to redraw the view
        postInvalidate()
        return this
    }

    fun setDashPattern(pattern: FloatArray): RoundCountdownIndicator {
        // No redraw is requested here, so the dash appears at the next invalidation, for example
        // after another setter is called.
        state.complementaryPaint.pathEffect = DashPathEffect(pattern, 0f)
        return this
    }

    /**
     * A mutable holder that onDraw reads on every pass.
     */
    private class SpinnerState {
        var angle = 0f
        var strokePaint = Paint()
        var complementaryPaint = Paint()
    }

    companion object DashPatternFactory {
        const val defaultSize = 8
        fun dashPattern(strokeWidth: Float, size: Float): FloatArray {
            // Splits factor into a 20% dash and an 80% gap, so one dash cycle is
            // strokeWidth*PI/size long. For strokeWidth 10 and size 8, factor is about 3.93,
            // giving a dash of about 0.79 and a gap of about 3.14.
            val factor = strokeWidth * PI / size
            return floatArrayOf((0.2 * factor).toFloat(), (factor * 0.8).toFloat())
        }
    }

    constructor(context: Context) : super(context) {
        loadAttributes(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        loadAttributes(context, attrs, defStyleAttr)
    }

    /**
     * Recreates both paints from the RoundCountdownIndicator styleable. Colours default to 0 and
     * widths to 0f. If an exception occurs, it is printed and the values not yet read keep
     * whatever they held before.
     */
    private fun loadAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.RoundCountdownIndicator,
            defStyleAttr,
            0
        )
        try {
            // Stroke paint
            state.strokePaint = Paint()
            state.strokePaint.style = Paint.Style.STROKE
            state.strokePaint.color =
                a.getColor(R.styleable.RoundCountdownIndicator_spinnerStrokeColour,
                    0
                )
            state.strokePaint.strokeWidth = a.getDimension(
                R.styleable.RoundCountdownIndicator_spinnerStrokeWidth,
                0f
            )

            // Complementary stroke (for 360 pac-man filling thing).
            state.complementaryPaint = Paint()
            state.complementaryPaint.style = Paint.Style.STROKE
            state.complementaryPaint.color =
                a.getColor(R.styleable.RoundCountdownIndicator_spinnerComplementaryStrokeColour,
                0
            )
            state.complementaryPaint.strokeWidth = a.getDimension(
                R.styleable.RoundCountdownIndicator_spinnerComplementaryStrokeWidth,
                0f
            )
            // Only the complementary paint is anti-aliased.
            state.complementaryPaint.isAntiAlias = true

            // Angle to draw
            state.angle =
                a.getFloat(R.styleable.RoundCountdownIndicator_angle, 0f)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // This Kotlin index-set calls RectF.set(left, top, right, bottom), spanning the canvas
        // minus one pixel on each axis.
        arcBounds[0f, 0f, (canvas.width - 1).toFloat()] =
            (canvas.height - 1).toFloat()
        // Insets by the primary stroke width truncated to whole pixels. A 100x100 canvas with
        // width 6.7 gives bounds of 6..93.
        arcBounds.inset(
            state.strokePaint.strokeWidth.toInt().toFloat(),
            state.strokePaint.strokeWidth.toInt().toFloat()
        )
        // Both arcs start at -90 degrees (twelve o'clock). The primary arc sweeps angle degrees
        // clockwise. The complementary arc sweeps angle-360, a negative sweep drawn anticlockwise,
        // so with angle 90 the first covers top to three o'clock and the second covers the
        // remaining 270 degrees.
        canvas.drawColor(Color.TRANSPARENT)
        // Paint extracted arc (in primary colour)
        canvas.drawArc(arcBounds, -90f, state.angle, false, state.strokePaint)

        // Paint 360 degree arc (pac-man style!)
        canvas.drawArc(
            arcBounds,
            -90f,
            state.angle - 360,
            false,
            state.complementaryPaint
        )
    }
}
