/*
 * Converts dp values to pixels using the pixels-per-dp that Android reports for the context's
 * display.
 */
package ui.units

import android.content.Context
import android.util.TypedValue

class DensityConverter(context: Context) {
    private val density: Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        1f,
        context.resources.displayMetrics
    )

    /**
     * Truncates toward zero: at 2.75 pixels per dp, 3 dp gives 8.25 and returns 8.
     */
    private val dpToInt: (Number) -> Int = { x: Number -> (density * x.toFloat()).toInt() }
    private val dpToFloat: (Number) -> Float = { x: Number -> density * x.toFloat() }

    val dpToIntConverter get() = dpToInt

    val dpToFloatConverter get() = dpToFloat

    companion object {
        /**
         * Builds a new converter on every call and truncates the float result the same way.
         */
        fun convertDpToPx(context: Context, dp: Int): Int =
            DensityConverter(context).dpToFloatConverter.invoke(dp).toInt()
    }

}
