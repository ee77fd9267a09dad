/*
 * Draws a square grid of dots and records which dots a single finger stroke crosses. onTouchEvent
 * resets the pattern on down, adds each newly hit dot as the finger moves, and on up or cancel
 * ends the stroke and tells the listener. Every touch event triggers a redraw. onDraw draws the
 * joining lines, then a live line to the finger while a stroke is on, then the dots on top. Its
 * geometry is recomputed each time from the view's current size and padding.
 */
package com.belrorix.android.apis.utils.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.belrorix.android.apis.R
import kotlin.math.hypot
import kotlin.math.min

/**
 * The lock pattern: a square grid of dots that the user connects with one stroke. The dots are
 * numbered row by row from 0; a finished stroke reports the dots in the order they were joined.
 */
class ConnectPatternView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * Started comes on every down. Completed gets the dots in joining order. Cleared comes after a
     * stroke that hit no dot and after clearPattern. Cancelled comes when the system cancels a
     * stroke.
     */
    interface OnConnectPatternListener {
        fun onPatternStarted()
        fun onPatternCleared()
        fun onPatternCancelled()
        fun onPatternCompleted(pattern: ArrayList<Int>)
    }

    /**
     * At least 2, so the grid holds at least 4 dots.
     */
    private val dotsPerRow: Int
    private val circleRadius: Float
    private val dotDrawable: Drawable?
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Round caps make the joined segments meet smoothly at each dot.
     */
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND }

    /**
     * Dot indexes in joining order; each dot appears at most once.
     */
    private val pattern = ArrayList<Int>()
    /**
     * Updated on every touch event; read only to draw the live line.
     */
    private var fingerX = 0f
    private var fingerY = 0f
    private var drawing = false
    private var listener: OnConnectPatternListener? = null

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ConnectPatternView, defStyleAttr, 0)
        try {
            // The default of 3 gives 9 dots, numbered 0 to 8.
            dotsPerRow = a.getInt(R.styleable.ConnectPatternView_connectPatternNumber, 3).coerceAtLeast(2)
            // Defaults to 12 dp, converted to pixels with the screen density.
            circleRadius = a.getDimension(R.styleable.ConnectPatternView_connectPatternCircleRadius, 12f * resources.displayMetrics.density)
            dotDrawable = a.getDrawable(R.styleable.ConnectPatternView_connectPatternDrawable)
            circlePaint.color = a.getColor(R.styleable.ConnectPatternView_connectPatternCircleColor, Color.DKGRAY)
            linePaint.color = a.getColor(R.styleable.ConnectPatternView_connectPatternLineColor, Color.BLUE)
            linePaint.strokeWidth = a.getDimension(R.styleable.ConnectPatternView_connectPatternLineWidth, 4f * resources.displayMetrics.density)
        } finally {
            // Runs in finally, so the typed array is recycled even when reading an attribute
            // throws.
            a.recycle()
        }
    }

    fun setOnConnectPatternListener(listener: OnConnectPatternListener?) {
        this.listener = listener
    }

    /**
     * Also ends a stroke in progress, so later moves and the up are ignored until the next down.
     * The listener hears Cleared even when the pattern was already empty.
     */
    fun clearPattern() {
        pattern.clear()
        drawing = false
        invalidate()
        listener?.onPatternCleared()
    }

    /**
     * The side of one cell is the smaller of the padded width and height divided by dotsPerRow,
     * which keeps the grid square. For example, 300 by 400 px with no padding and 3 dots per row
     * gives 100.
     */
    private val cell: Float get() = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat() / dotsPerRow

    /**
     * With cell 100 and 3 per row, dot 5 is in column 2 and row 1, so its center is at (250, 150).
     */
    private fun centerX(dot: Int) = paddingLeft + cell * (dot % dotsPerRow + 0.5f)

    private fun centerY(dot: Int) = paddingTop + cell * (dot / dotsPerRow + 0.5f)

    /** The dot under the point, if the point is within the dot's hit circle (a third of a cell). */
    private fun dotAt(x: Float, y: Float): Int? = (0 until dotsPerRow * dotsPerRow).firstOrNull { dot ->
        hypot(x - centerX(dot), y - centerY(dot)) <= cell / 3
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled view returns false, so the touch is left for other views.
        if (!isEnabled) return false
        fingerX = event.x
        fingerY = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pattern.clear()
                drawing = true
                listener?.onPatternStarted()
                // The down point may itself land on a dot.
                addDotAt(event.x, event.y)
            }
            // Only dots on which a reported touch point lands are added. A fast move can pass a
            // dot without any point inside it.
            MotionEvent.ACTION_MOVE -> if (drawing) addDotAt(event.x, event.y)
            MotionEvent.ACTION_UP -> if (drawing) {
                drawing = false
                // The listener gets a copy, so the next down, which clears the pattern, cannot
                // change what it holds.
                if (pattern.isEmpty()) listener?.onPatternCleared() else listener?.onPatternCompleted(ArrayList(pattern))
            }
            MotionEvent.ACTION_CANCEL -> if (drawing) {
                drawing = false
                listener?.onPatternCancelled()
            }
        }
        invalidate()
        // Returning true for the down keeps the rest of the stroke coming to this view.
        return true
    }

    private fun addDotAt(x: Float, y: Float) {
        val dot = dotAt(x, y) ?: return
        // Returning to a dot already joined adds nothing.
        if (dot !in pattern) pattern.add(dot)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Lines are drawn first, so the dots drawn afterwards cover their ends.
        for (i in 1 until pattern.size) {
            canvas.drawLine(centerX(pattern[i - 1]), centerY(pattern[i - 1]), centerX(pattern[i]), centerY(pattern[i]), linePaint)
        }
        if (drawing && pattern.isNotEmpty()) {
            canvas.drawLine(centerX(pattern.last()), centerY(pattern.last()), fingerX, fingerY, linePaint)
        }
        for (dot in 0 until dotsPerRow * dotsPerRow) {
            val x = centerX(dot)
            val y = centerY(dot)
            val drawable = dotDrawable
            if (drawable != null) {
                // The drawable fills a square of side twice circleRadius, centered on the dot.
                drawable.setBounds((x - circleRadius).toInt(), (y - circleRadius).toInt(), (x + circleRadius).toInt(), (y + circleRadius).toInt())
                drawable.draw(canvas)
            } else {
                canvas.drawCircle(x, y, circleRadius, circlePaint)
            }
        }
    }
}
