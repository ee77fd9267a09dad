/*
 * Reads the search field's text once and hands the same string to the listener, first to preSearch
 * and then to the search itself.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.text.Editable

private suspend fun notifySearchTermChanged (
    view: Editable,
    searchTermChangedListener: MessageFrameFragment.OnSearchTermChangedListener
) {
    val searchTerm = view.toString()
    searchTermChangedListener.preSearch(searchTerm)
    searchTermChangedListener.searchMessagesByTerm(searchTerm)
}
