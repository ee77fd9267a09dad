package com.belrorix.android.apis.features.navigation

import kotlinx.coroutines.flow.SharedFlow

/**
 * A single channel for navigation requests. Producers call navigate and observers collect
 * navAction.
 */
interface NavigationManager {

    /**
     * Emits navigation commands to the navigation pipeline.
     */
    suspend fun navigate(command: NavigationCommand)

    /**
     * Flow of [NavigationCommand] representing navigation requests.
     * Commands are emitted by [NavigationManager] and processed by subscribers.
     */
    val navAction: SharedFlow<NavigationCommand>
}
