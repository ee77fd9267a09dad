package com.belrorix.android.apis.features.navigation

import kotlinx.coroutines.flow.Flow

/**
 * Dispatcher responsible for emitting navigation commands into the navigation pipeline.
 * Commands are sent through [NavigationManager].
 */
class NavigationDispatcher(
    private val navigationManager: NavigationManager
) {

    /** Navigates to a specific route */
    suspend fun navigateTo(route: String) {
        // Suspends until the manager has delivered the command to its current subscribers.
        navigationManager.navigate(NavigationCommand.NavigateToRoute(route))
    }

    /** Navigates back to the previous screen */
    suspend fun navigateBack() {
        navigationManager.navigate(NavigationCommand.Back)
    }

    /** Exposes navigation commands as a flow to allow external observers. */
    val navigationCommands: Flow<NavigationCommand> = navigationManager.navAction

}
