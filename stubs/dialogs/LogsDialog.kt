// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package dialogs

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * Shows the app's log lines an operator asked for, with Send (BUTTON_POSITIVE) and Cancel
 * (BUTTON_NEGATIVE); both go to the listener.
 */
class LogsDialog(private val activity: Activity?, private val listener: DialogInterface.OnClickListener) {
    private var logs: List<String> = emptyList()

    fun setLogs(lines: List<String>) {
        logs = lines
    }

    fun show() {
        val context = activity ?: return
        AlertDialog.Builder(context)
            .setMessage(logs.joinToString("\n"))
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .show()
    }
}
