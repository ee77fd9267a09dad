/*
 * Waits one second only for terms longer than three characters; for example, "mail" waits and
 * "abc" returns at once.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import kotlinx.coroutines.delay

private suspend fun searchAfterDelay(searchTerm: String) {
    val delaySearch = (searchTerm.length > 3)

    if (delaySearch) {
        delay(1000)
    }
}
