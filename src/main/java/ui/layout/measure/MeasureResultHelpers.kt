package ui.layout.measure

/**
 * Returns the placement block of this [MeasureResult]; always null.
 */
fun MeasureResult.getPlacementBlock(): Function1<*, *>? = null
