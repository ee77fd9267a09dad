package com.belrorix.android.apis.subsystems.messagesubsystem

/**
 * Setup search functionality block two: searches with all default arguments
 */
private suspend fun MessageFrameFragment.setupSearchBlockSecond(resetSearch: Boolean) {
    // Searches only when resetSearch is false, leaving every performSearch argument at its
    // default.
    if (!resetSearch) {
        fetchMessages()
    }
}
