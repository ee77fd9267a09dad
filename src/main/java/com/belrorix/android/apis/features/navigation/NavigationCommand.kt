/*
 * Closed set of requests carried through the navigation flow: route, activity by uuid, popup, or
 * back.
 */
package com.belrorix.android.apis.features.navigation

sealed interface NavigationCommand {

    data class NavigateToRoute(val route: String) : NavigationCommand

    data class NavigateToActivity(val uuid: String) : NavigationCommand

    data class ShowPopup(val route: String) : NavigationCommand

    data object Back : NavigationCommand
}
