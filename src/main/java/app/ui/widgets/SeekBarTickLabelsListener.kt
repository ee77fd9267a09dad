/*
 * Each layout of the host view redraws the seek bar's tick marks and labels into a new bitmap and
 * gives that bitmap to the image view. Ticks are spread evenly inside the seek bar's padding and
 * are mirrored for RTL. Each label is centred under its tick on the bottom edge and is sized to
 * about 40% of the bitmap height.
 */
package app.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar

import androidx.core.content.ContextCompat

import com.belrorix.android.apis.R

import app.http.headers.Strings

/**
 * Draws the tick marks and their labels for a seek bar into an image view
 */
class SeekBarTickLabelsListener(
    private val imageView: ImageView,
    private val seekBar: SeekBar,
    private val tickLabels: Array<String>
) : View.OnLayoutChangeListener {
    /**
     * A first measure at size s gives height h, and remeasuring at s*s/h brings the pixel height
     * close to s. Example: target 40, measured 60 px, so 26.7 sp gives about 40 px. The paint
     * keeps this fitted size for the later drawing.
     */
    private fun measureTextBounds(context: Context, textSizeSp: Float, text: String, paint: Paint): Rect {
        val res = Rect()
        paint.textSize =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, context.resources.displayMetrics)
        paint.getTextBounds(text, 0, text.length, res)
        val cutSize = textSizeSp * textSizeSp / res.height()
        paint.textSize =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, cutSize, context.resources.displayMetrics)
        paint.getTextBounds(text, 0, text.length, res)
        return res
    }

    private fun createTickPaint(context: Context): Paint {
        val result = Paint()
        result.strokeWidth = 4f
        result.color = ContextCompat.getColor(context, R.color.greyish)
        return result
    }

    private fun createLabelPaint(): Paint {
        val result = Paint()
        result.strokeWidth = 4f
        result.color = Color.BLACK
        result.textAlign = Paint.Align.CENTER
        return result
    }

    private fun clearCanvas(canvas: Canvas) {
        val paint = Paint()
        paint.color = Color.TRANSPARENT
        canvas.drawPaint(paint)
    }

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        val context = view.context
        // One pixel larger than the view in each dimension.
        val bitmapWidth = right - left + 1
        val bitmapHeight = bottom - top + 1
        val bitmap = Bitmap.createBitmap(
            bitmapWidth,
            bitmapHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        clearCanvas(canvas)
        val labelPaint = createLabelPaint()
        val tickPaint = createTickPaint(context)
        val textAreaWidth = bitmapWidth - seekBar.paddingLeft - seekBar.paddingRight
        // Integer step; at least two labels are needed, because one label divides by zero.
        // Example: width 1000 with paddings 50 and 50 leaves 900, and four labels give a step of
        // 300.
        val tickStep = textAreaWidth / (tickLabels.size - 1)
        // Measuring all the labels joined gives one height and baseline shared by every label.
        val textBounds = measureTextBounds(context, bitmapHeight * 0.4f, Strings.joinNonEmpty("", *tickLabels), labelPaint)
        val textAreaHeight = bitmapHeight - textBounds.height()
        // Places the baseline so the lowest descender touches the bitmap's bottom edge.
        val textY = (bitmapHeight - textBounds.bottom).toFloat()
        val count = if (seekBar.layoutDirection == View.LAYOUT_DIRECTION_RTL) 1 else 0
        // With the example above, LTR ticks fall at 50, 350, 650 and 950, and RTL ticks at 950,
        // 650, 350 and 50.
        val tickXStrategy: (Int) -> Int = if (count == 1) {
            { i: Int -> tickXRtl(textAreaWidth, tickStep, i) }
        } else {
            { i: Int -> tickXLtr(tickStep, i) }
        }
        var i = 0
        for (label in tickLabels) {
            val tickX = tickXStrategy(i).toFloat()
            canvas.drawLine(tickX, 0f, tickX, textAreaHeight * 0.8f, tickPaint)
            canvas.drawText(label, tickX, textY, labelPaint)
            i++
        }
        // Handler() binds to this thread's looper, so the image is set on a later message rather
        // than inside the layout callback.
        Handler().post { setBitmap(bitmap) }
    }

    private fun tickXRtl(textAreaWidth: Int, tickStep: Int, i: Int): Int {
        return textAreaWidth - tickStep * i + seekBar.paddingStart
    }

    private fun tickXLtr(tickStep: Int, i: Int): Int {
        return tickStep * i + seekBar.paddingStart
    }

    private fun setBitmap(bitmap: Bitmap?) {
        imageView.setImageBitmap(bitmap)
    }
}
