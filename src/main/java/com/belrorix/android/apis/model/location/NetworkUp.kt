package com.belrorix.android.apis.model.location

/**
 * Sends the queued locations once the network is up.
 */
private suspend inline fun LocationPolicyManager.networkUp() {
    sendQueuedLocations()
}
