package com.belrorix.android.apis.ui.notifications

import com.belrorix.android.apis.lifecycle.ShellService

/**
 * The listeners that ShellService wakes when a notification, or one of its action buttons, is
 * tapped.
 */
class NotificationDescriptor(
    val bodyClick: Class<out ShellService.WakeyWakeyListener>?,
    val actions: List<ActionDesc> = emptyList(),
) {
    class ActionDesc(val caption: Int, val icon: Int, val action: Class<out ShellService.WakeyWakeyListener>?)
}
