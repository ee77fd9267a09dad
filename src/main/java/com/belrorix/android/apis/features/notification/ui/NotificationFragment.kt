/*
 * Hosts the notification list in a fragment by returning a ComposeView that renders
 * NotificationScreen, so loading, state and navigation all happen inside that composable.
 */
package com.belrorix.android.apis.features.notification.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.belrorix.android.apis.ui.screens.CustomArgsFragment

class NotificationFragment : CustomArgsFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // requireContext throws when the fragment is not attached, which does not happen while
        // onCreateView runs.
        return ComposeView(requireContext()).apply {
            setContent {
                NotificationScreen()
            }
        }
    }
}
