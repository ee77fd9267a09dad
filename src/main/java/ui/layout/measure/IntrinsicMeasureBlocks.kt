/*
 * Computes intrinsic sizes for a MeasurePolicy by running its ordinary measure on intrinsic
 * requests instead of real children. Each of the four functions wraps every measurable, in order,
 * in an IntrinsicRequest tagged Min or Max and Width or Height. It then calls the policy's measure
 * on a scope built by d_2 from the intrinsic scope and its layout direction, and returns the width
 * or height of the result. Width queries pass the given height into the packed constraints, and
 * height queries pass the given width.
 */
package ui.layout.measure

import androidx.compose.ui.layout.IntrinsicMinMax
import androidx.compose.ui.layout.IntrinsicWidthHeight
import androidx.compose.ui.layout.d_2
import k3.c_2

object IntrinsicMeasureBlocks {

    fun minIntrinsicWidth(
        measurePolicy: MeasurePolicy, intrinsicMeasureScope: IntrinsicMeasureScope,
        measurables: List<Measurable>, height: Int
    ): Int {
        // The list is presized to the measurable count. An empty list still reaches measure, so
        // the policy decides the result when there are no children.
        val requests = ArrayList<IntrinsicRequest>(measurables.size)
        for (i in 0 until measurables.size) {
            requests += IntrinsicRequest(
                measurables[i],
                IntrinsicMinMax.Min,
                IntrinsicWidthHeight.Width
            )
        }
        // Only the max height is set; the other constraint values keep their defaults
        return with(measurePolicy) {
            // with(measurePolicy) is needed because measure is declared as a member extension
            // inside MeasurePolicy.
            d_2(intrinsicMeasureScope, intrinsicMeasureScope.layoutDirection).measure(
                requests,
                c_2.b(0, 0, 0, height, 7, null)
            )
        }.width
    }

    fun minIntrinsicHeight(
        measurePolicy: MeasurePolicy, intrinsicMeasureScope: IntrinsicMeasureScope,
        measurables: List<Measurable>, width: Int
    ): Int {
        val requests = ArrayList<IntrinsicRequest>(measurables.size)
        for (i in 0 until measurables.size) {
            requests += IntrinsicRequest(
                measurables[i],
                IntrinsicMinMax.Min,
                IntrinsicWidthHeight.Height
            )
        }
        // Only the max width is set; the other constraint values keep their defaults
        return with(measurePolicy) {
            d_2(intrinsicMeasureScope, intrinsicMeasureScope.layoutDirection).measure(
                requests,
                c_2.b(0, width, 0, 0, 13, null)
            )
        }.height
    }

    fun maxIntrinsicWidth(
        measurePolicy: MeasurePolicy, intrinsicMeasureScope: IntrinsicMeasureScope,
        measurables: List<Measurable>, height: Int
    ): Int {
        val requests = ArrayList<IntrinsicRequest>(measurables.size)
        for (i in 0 until measurables.size) {
            requests += IntrinsicRequest(
                measurables[i],
                IntrinsicMinMax.Max,
                IntrinsicWidthHeight.Width
            )
        }
        // The constraints match minIntrinsicWidth exactly; only the Max tag on the requests
        // differs, so any difference between the two results comes from how the requests answer.
        return with(measurePolicy) {
            d_2(intrinsicMeasureScope, intrinsicMeasureScope.layoutDirection).measure(
                requests,
                c_2.b(0, 0, 0, height, 7, null)
            )
        }.width
    }

    fun maxIntrinsicHeight(
        measurePolicy: MeasurePolicy, intrinsicMeasureScope: IntrinsicMeasureScope,
        measurables: List<Measurable>, width: Int
    ): Int {
        val requests = ArrayList<IntrinsicRequest>(measurables.size)
        for (i in 0 until measurables.size) {
            requests += IntrinsicRequest(
                measurables[i],
                IntrinsicMinMax.Max,
                IntrinsicWidthHeight.Height
            )
        }
        // Mirrors minIntrinsicHeight apart from the Max tag; the height of the result is returned
        // and its width is ignored.
        return with(measurePolicy) {
            d_2(intrinsicMeasureScope, intrinsicMeasureScope.layoutDirection).measure(
                requests,
                c_2.b(0, width, 0, 0, 13, null)
            )
        }.height
    }
}
