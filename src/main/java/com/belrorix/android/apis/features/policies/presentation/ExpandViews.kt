package com.belrorix.android.apis.features.policies.presentation

import android.view.View

/** Points the header's arrow up while its card is open, down while closed. */
internal fun toggleArrow(arrow: View, isExpanded: Boolean) {
    arrow.rotation = if (isExpanded) 180f else 0f
}

internal fun expand(view: View) {
    view.visibility = View.VISIBLE
}

internal fun collapse(view: View) {
    view.visibility = View.GONE
}
