package app.debug

import android.content.Intent
import androidx.fragment.app.Fragment
import com.belrorix.android.apis.debugstuff.DebugPermissionSetupActivity

/**
 * The actions of the debug screen: each public method is one entry, run when it is tapped.
 */
class DebugListHelper(private val fragment: Fragment) {

    @DebugMenu("Permission setup")
    fun openPermissionSetup() {
        val context = fragment.context ?: return
        context.startActivity(Intent(context, DebugPermissionSetupActivity::class.java))
    }
}
