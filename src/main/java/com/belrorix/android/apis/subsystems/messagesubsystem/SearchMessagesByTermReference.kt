/*
 * Wraps the fragment's term search as an object that can be called like a function.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

class SearchMessagesByTermReference(private val messageFrameFragment: MessageFrameFragment) {
    suspend operator fun invoke(searchTerm: String) =
        messageFrameFragment.searchMessagesByTerm(searchTerm)
}
