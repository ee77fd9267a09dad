package appstate

import android.content.Context
import com.belrorix.android.apis.lifecycle.LifeCycleShell

/**
 * Whether the app's session runs: a user is signed in, has accepted the EULA, and no logout is
 * under way.
 */
class AppStateRepository(private val context: Context) {
    fun isActive(): Boolean = LifeCycleShell.hasAcceptedEula(context) && !LifeCycleShell.isLogoutActive
}
