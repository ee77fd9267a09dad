package views

/** VISIBLE for true, GONE for false. */
fun toVisibility(visible: Boolean): Int = BooleanVisibility.toVisibility(visible)

@JvmName("booleanToVisibility")
fun Boolean.toVisibility(): Int = BooleanVisibility.toVisibility(this)
