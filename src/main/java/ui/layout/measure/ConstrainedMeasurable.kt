package ui.layout.measure

import androidx.compose.ui.layout.Placeable

/**
 * A [Measurable] that can be measured with given constraints.
 */
interface ConstrainedMeasurable : Measurable {
    /**
     * Measures with the packed [constraints] and returns the resulting [Placeable].
     */
    fun measure(constraints: Long): Placeable
}
