package app.activity

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

class ActivityLauncher(caller: ActivityResultCaller) {
    fun launch(action: (ActivityResult) -> Unit, intent: Intent){
        // Only one callback is kept; a second launch before a result arrives replaces the first.
        callback = action
        launcher.launch(intent)
    }

    private var callback: ((ActivityResult) -> Unit)?= null

    /**
     * Registered while the object is built, because registration must happen before the caller is
     * started.
     */
    private val launcher: ActivityResultLauncher<Intent> =
    caller.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {result ->
        onResult(result)
    }

    private fun onResult(result: ActivityResult) {
        callback?.invoke(result)
    }

}
