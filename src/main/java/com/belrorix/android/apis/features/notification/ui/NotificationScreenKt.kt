/*
 * Shows the notification list: the view model's state, obtained from Koin, is collected with
 * lifecycle awareness and rendered by NotificationsContent, whose user actions go back through
 * submitAction. Notifications are requested once on entering composition, and OnSelect events
 * navigate to the responder screen with the notification's IDs in a Bundle. findActivity unwraps
 * the composition context to reach the activity that Navigators needs.
 */
package com.belrorix.android.apis.features.notification.ui

import android.app.Activity
import android.content.ContextWrapper
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.Fragment
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.belrorix.android.apis.features.notification.model.LocalPushNotification
import com.belrorix.android.apis.features.notification.ui.mvi.NotificationAction
import com.belrorix.android.apis.features.notification.ui.mvi.NotificationEvent
import com.belrorix.android.apis.ui.screens.FragmentEventListener
import com.belrorix.android.apis.ui.screens.navigators.Navigators
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import kotlinx.coroutines.flow.collectLatest
import org.koin.androidx.compose.koinViewModel
import timber.log.Timber

@Composable
fun NotificationScreen() {
    val context = LocalContext.current
    // The cast throws if the context chain holds no AppCompatActivity, because a null from
    // findActivity cannot be cast.
    val navigators = Navigators(
        context.findActivity() as AppCompatActivity,
        object :
            FragmentEventListener {
            // Fragment events reported to this listener are ignored.
            override fun onFragmentEvent(fragment: Fragment, type: String, arguments: Bundle?) {
            }
        },
    )
    val viewModel = koinViewModel<NotificationViewModel>()

    val state = viewModel.state.collectAsStateWithLifecycle()

    // Keyed on Unit, so the load runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.submitAction(NotificationAction.GetNotifications)
    }

    LaunchedEffect(Unit) {
        viewModel.events
            .collectLatest {
                when (it) {
                    is NotificationEvent.OnSelect -> {
                        navigators.navigateToResponser(data = it.notification)
                    }
                }
            }
    }

    NotificationsContent(
        state = state.value,
        action = {
            viewModel.submitAction(it)
        },
    )
}

/**
 * Recurses through baseContext, so a theme wrapper around an activity resolves to that activity,
 * while any other context that is not a wrapper gives null.
 */
fun Context.findActivity(): Activity? {
    if (this is Activity) {
        return this
    }
    if (this is ContextWrapper) {
        return this.baseContext.findActivity()
    }
    return null
}

internal fun Navigators.navigateToResponser(data: LocalPushNotification) {
    val argums = Bundle()
    // Notifications without an incident ID are logged and not navigated; after this check
    // incidentId is smart-cast to non-null for putLong.
    if (data.incidentId == null) {
        Timber.e("Invalid incident Id")
        return
    }
    argums.putLong("IncidentIdExtra", data.incidentId)
    argums.putLong("OrgIdExtra", data.operationId)
    argums.putLong("UserIdExtra", data.mobileUserId)
    goToScreen(ScreenNames.RESPONDER, argums)
}
