/*
 * Starts the BOOT sequence on the LifeCycleShell singleton when a boot-completed or
 * package-replaced broadcast arrives, and ignores every other action.
 */
package com.belrorix.android.apis.lifecycle

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belrorix.android.apis.lifecycle.sequences.SequenceType
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver

class BootEventReceiver : BroadcastReceiver() {
    private fun runBootSequence(context: Context) {
        LifeCycleShell.getInstance().startSequence(context, SequenceType.BOOT)
    }

    companion object {}

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent?.action
        if (action == Intent.ACTION_BOOT_COMPLETED
            || action == Intent.ACTION_MY_PACKAGE_REPLACED
        ) {
            // The resolver check runs first and the EULA check second, but each branch, and the
            // fall-through, calls runBootSequence once, so every matching broadcast starts the
            // sequence exactly once.
            val resolver = PermissionProfileResolver(context)
            if (resolver.setToForegroundAfterBoot()) {
                runBootSequence(context)
                return
            }
            if (!LifeCycleShell.hasAcceptedEula(context)) {
                runBootSequence(context)
                return
            }

            runBootSequence(context)
        }
    }
}
