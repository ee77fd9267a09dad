package views

import android.view.View
import android.view.ViewGroup

/**
 * Visibility from a flag: true shows the view, false takes it out of the layout (GONE). Also the
 * child views of a group, in order.
 */
object BooleanVisibility {

    operator fun invoke(visible: Boolean): Int = toVisibility(visible)

    fun toVisibility(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE

    fun childViews(group: ViewGroup): List<View> = (0 until group.childCount).map { group.getChildAt(it) }

    fun children(group: ViewGroup): List<View> = childViews(group)
}
