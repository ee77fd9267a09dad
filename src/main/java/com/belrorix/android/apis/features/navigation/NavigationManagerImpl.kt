/*
 * Holds commands in a MutableSharedFlow with no replay or buffer, so emit waits for current
 * collectors and drops commands when none are collecting.
 */
package com.belrorix.android.apis.features.navigation

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class NavigationManagerImpl : NavigationManager {

    private val _navActions = MutableSharedFlow<NavigationCommand>()

    override suspend fun navigate(command: NavigationCommand) {
        _navActions.emit(command)
    }

    override val navAction: SharedFlow<NavigationCommand>
        get() = _navActions.asSharedFlow()
}
