package com.belrorix.android.apis.lifecycle.sequences

import android.content.Context
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.lifecycle.ShellService

/**
 * The BOOT sequence: after the device, the app or its screens start again, brings the shell
 * service back up for a logged-in user and sets the session up.
 */
class ServiceRestartSequence(context: Context, type: SequenceType) : Sequence(context, type) {
    override suspend fun executeInternal() {
        // Failing leaves BOOT free to run again once the user has logged in.
        if (!LifeCycleShell.hasAcceptedEula(context)) {
            fail("No logged-in user", true, FaultPrognosis.MAY_RETRY_SIMILAR)
        }
        ShellService.startWithExtras(context, ShellService.nopAction)
        LifeCycleShell.getInstance().startSequence(context.applicationContext, SequenceType.SETUP)
    }
}
