/*
 * Finishes at once with success, leaving the driver and video state untouched.
 */
package com.belrorix.android.apis.controllers.videocontroller.sequences

internal class NoOpSequence : VideoSequence() {
    override fun execute(): Boolean {
        return true
    }
}
