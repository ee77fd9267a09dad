package com.belrorix.android.apis.subsystems.messagesubsystem

/**
 * Setup search functionality block one: searches with default filters and the flag set
 */
private suspend fun MessageFrameFragment.setupSearchBlockFirst(resetSearch: Boolean) {
    // When resetSearch is true, no search is run, not even a forced one.
    if (!resetSearch) {
        fetchMessages()
    }
}
