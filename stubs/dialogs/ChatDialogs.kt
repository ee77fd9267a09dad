// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
@file:JvmName("ChatDialogs")

package dialogs

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** A dialog builder of the chat screens, in the activity's theme. */
fun Activity.createDialogBuilder(): AlertDialog.Builder = AlertDialog.Builder(this)
