/*
 * Turns a SeekBar into a slider whose track is a rounded pill and whose thumb is a bitmap of a
 * filled circle with a drawable painted in its centre. Each constructor first reads the styled
 * attributes into the private fields and then calls initVisuals, which reads those fields, so the
 * two must run in that order. setBackgroundColour changes a field and then queues initVisuals to
 * run again on the main thread. When reverse is set, both the drawing and the touch x positions
 * are mirrored. animateReset animates progress back to zero.
 */
package com.belrorix.android.apis.ui.buildingblocks

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import android.widget.SeekBar

import androidx.core.content.ContextCompat

import com.belrorix.android.apis.R
import com.belrorix.android.apis.utils.threading.JobManager

class PanicSlider : SeekBar {
    private var coronaColour = 0
    private var coronaDiameter = 0f
    private var thumbDrawable: Drawable? = null
    private var coronaPadding = 0f
    private var backgroundColour = 0
    private var backgroundHeight = 0f
    private var reverse = false
    private var animator: ObjectAnimator? = null

    constructor(context: Context) : super(context) {
        loadAttributes(context, null, 0)
        initVisuals()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        loadAttributes(context, attrs, 0)
        initVisuals()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        loadAttributes(context, attrs, defStyleAttr)
        initVisuals()
    }

    /**
     * Fills the fields from the PanicSlider styleable. An exception anywhere in the block is
     * swallowed, which leaves every later field at its initial value (0, 0f, null or false).
     */
    private fun loadAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.PanicSlider,
            defStyleAttr,
            0
        )
        try {
            coronaColour = a.getColor(R.styleable.PanicSlider_thumbCoronaColour, 0)
            coronaDiameter = a.getDimension(R.styleable.PanicSlider_thumbCoronaDiameter, 0.0f)

            // A corona counts as configured only if it has a nonzero colour and a positive
            // diameter. The check is made here, before coronaDiameter can be overwritten below.
            val hasAndIsDrawable = coronaColour != 0 && coronaDiameter > 0
            // Without a thumbDrawable attribute the null_drawable resource is used instead, so
            // initVisuals normally has something to draw in the centre.
            thumbDrawable =
                a.getDrawable(R.styleable.PanicSlider_thumbDrawable)
                    ?: ContextCompat.getDrawable(getContext(),
                        R.drawable.null_drawable
                    )

            coronaPadding = a.getDimension(
                R.styleable.PanicSlider_thumbCoronaPadding,
                resources.getDimension(R.dimen.panicSliderCoronaPadding)
            )

            backgroundColour = a.getColor(R.styleable.PanicSlider_backgroundHippodromeColour, 0)

            backgroundHeight = a.getDimension(
                R.styleable.PanicSlider_backgroundHippodromeHeight,
                resources.getDimension(R.dimen.panicSliderHippodromeDiameter)
            )

            reverse = a.getBoolean(R.styleable.PanicSlider_reverse, false)

            // With no usable corona, the circle takes the track height as its diameter. For
            // example, a height of 48px gives a 48px circle that fills the whole thumb bitmap.
            if (!hasAndIsDrawable) {
                coronaDiameter = backgroundHeight
            }
        } catch (ignored: Exception) {
        }
    }

    private fun initVisuals() {
        // Replacing the progress drawable means only the pill background and the thumb are
        // visible.
        progressDrawable = ContextCompat.getDrawable(getContext(), R.drawable.null_drawable)
        // Every corner gets half the height as its radius (eight values, an x and a y radius for
        // each corner), which rounds the ends into semicircles.
        val cornerRadius = backgroundHeight / 2
        val corners = floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius)
        val shape = ShapeDrawable(RoundRectShape(corners, null, null))
        val rectPaint = shape.paint
        rectPaint.color = backgroundColour
        rectPaint.style = Paint.Style.FILL
        background = shape

        val diameter = coronaDiameter.toInt()
        val backgroundRadius = (backgroundHeight / 2.0).toInt()

        // The thumb bitmap is a square whose side equals the track height, and the corona circle
        // is centred in it.
        val bitmap = Bitmap.createBitmap(
            backgroundHeight.toInt(),
            backgroundHeight.toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)

        val paint = Paint()
        paint.color = coronaColour
        paint.style = Paint.Style.FILL
        canvas.drawCircle(backgroundRadius.toFloat(), backgroundRadius.toFloat(), (diameter / 2).toFloat(), paint)

        // This is the half-size of the thumb drawable: the corona radius minus coronaPadding. With
        // height 48, corona 40 and padding 6, backgroundRadius is 24 and padding is 14, giving
        // bounds 10..37 on both axes, a 28px square centred in the circle.
        val padding = ((diameter / 2).toFloat() - coronaPadding).toInt()
        thumbDrawable?.setBounds(
            backgroundRadius - padding,
            backgroundRadius - padding,
            backgroundRadius + padding - 1,
            backgroundRadius + padding - 1
        )
        thumbDrawable?.draw(canvas)

        thumb = BitmapDrawable(resources, bitmap)
        // Half of the combined horizontal padding is used as the distance the thumb may reach
        // beyond the ends of the track.
        thumbOffset = (paddingLeft + paddingRight) / 2
    }

    private fun postRebuild() {
        // Runs initVisuals later through JobManager.postMain, so a changed colour is applied by
        // rebuilding both the background and the thumb.
        JobManager.postMain { initVisuals() }
    }

    //~===================================================================================================================
    // D E F A U L T  A N I M A T O R
    //~===================================================================================================================

    fun animateReset(animationEnd: Runnable?) {
        // Animates the progress property, looked up by name, from its current value down to 0 over
        // 300ms, slowing as it nears the end.
        animator = ObjectAnimator.ofInt(this, "progress", progress, 0)
        animator?.duration = 300
        animator?.interpolator = DecelerateInterpolator()
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // The animator reference is cleared before the callback runs. Anything the callback
            // throws is swallowed.
            override fun onAnimationEnd(animation: Animator) {
                try {
                    animator = null
                    if (animationEnd != null) {
                        animationEnd.run()
                    }
                } catch (ignored: Exception) {
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator?.start()
    }

    //~===================================================================================================================
    // E X P O S E D  P R O P E R T I E S
    //~===================================================================================================================

    fun setBackgroundColour(colour: Int): PanicSlider {
        backgroundColour = colour
        postRebuild()
        return this
    }

    //~===================================================================================================================
    // L I F E C Y C L E  &  U T I L I T Y
    //~===================================================================================================================

    override fun onDraw(canvas: Canvas) {
        if (reverse) {
            // Mirrors the whole drawing about the vertical centre line, so progress appears to
            // grow from the right.
            canvas.scale(-1f, 1f, width / 2.0f, height / 2.0f)
        }
        super.onDraw(canvas)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (reverse) {
            // Touch x is mirrored to match the flipped drawing. On a 200px-wide view, a touch at
            // x=30 is handled as x=170.
            event.setLocation(width - event.x, event.y)
        }
        return super.onTouchEvent(event)
    }
}
