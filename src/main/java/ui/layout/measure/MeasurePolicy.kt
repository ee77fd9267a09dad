package ui.layout.measure

import androidx.compose.ui.layout.MeasureScope

/**
 * Defines how a layout measures its measurables.
 */
interface MeasurePolicy {
    /**
     * Measures the given [measurables] with the packed [constraints] and returns the
     * resulting [MeasureResult].
     */
    fun MeasureScope.measure(
        measurables: List<ConstrainedMeasurable>,
        constraints: Long
    ): MeasureResult

    /**
     * Minimum intrinsic width of the [measurables] for the given [height]. By default the
     * measurables are measured through minimum-width intrinsic requests.
     */
    fun IntrinsicMeasureScope.minIntrinsicWidth(measurables: List<Measurable>, height: Int) =
        IntrinsicMeasureBlocks.minIntrinsicWidth(this@MeasurePolicy, this, measurables, height)

    /**
     * Minimum intrinsic height of the [measurables] for the given [width]. By default the
     * measurables are measured through minimum-height intrinsic requests.
     */
    fun IntrinsicMeasureScope.minIntrinsicHeight(measurables: List<Measurable>, width: Int) =
        IntrinsicMeasureBlocks.minIntrinsicHeight(this@MeasurePolicy, this, measurables, width)

    /**
     * Maximum intrinsic width of the [measurables] for the given [height]. By default the
     * measurables are measured through maximum-width intrinsic requests.
     */
    fun IntrinsicMeasureScope.maxIntrinsicWidth(measurables: List<Measurable>, height: Int) =
        IntrinsicMeasureBlocks.maxIntrinsicWidth(this@MeasurePolicy, this, measurables, height)

    /**
     * Maximum intrinsic height of the [measurables] for the given [width]. By default the
     * measurables are measured through maximum-height intrinsic requests.
     */
    fun IntrinsicMeasureScope.maxIntrinsicHeight(measurables: List<Measurable>, width: Int) =
        IntrinsicMeasureBlocks.maxIntrinsicHeight(this@MeasurePolicy, this, measurables, width)
}
