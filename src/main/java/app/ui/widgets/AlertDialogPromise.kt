/*
 * Wraps a one-button alert dialog in a FuturePromise that resolves true when OK is pressed and is
 * cancelled when the dialog is cancelled or fails to show. Building, configuring and showing all
 * run through JobManager.runMain. Setters and show use safe calls, so any of them that runs before
 * the build job has set the dialog does nothing, and each returns this for chaining.
 */
package app.ui.widgets

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.utils.threading.FuturePromise
import com.belrorix.android.apis.utils.threading.JobManager

class AlertDialogPromise {
    private var dialog: AlertDialog? = null
    /**
     * Only ever resolved with true here; cancelling the dialog or a failed show cancels it
     * instead.
     */
    val promise : FuturePromise<Boolean>

    constructor(context: Context, text: String) {
        promise = FuturePromise.create()
        JobManager.runMain { buildDialog(context, text) }
    }

    constructor(context: Context, text: Int) {
        promise = FuturePromise.create()
        JobManager.runMain { buildDialog(context, text) }
    }

    private fun buildDialog(context: Context, text: String) {
        dialog = AlertDialog.Builder(context)
            .setMessage(text)
            .create()
        attachButtons()
    }

    /**
     * The resource id is turned into message text through ViewHooks using the given context.
     */
    private fun buildDialog(context: Context, text: Int) {
        dialog = AlertDialog.Builder(context)
            .setMessage(ViewHooks.getText(context, text))
            .create()
        attachButtons()
    }

    private val okListener =
        DialogInterface.OnClickListener { dialogInterface: DialogInterface?, i: Int -> onOkClicked(dialogInterface, i) }

    private fun attachButtons() {
        dialog?.setButton(
            AlertDialog.BUTTON_POSITIVE,
            "OK",
            okListener
        )
        dialog?.setOnCancelListener { dialogInterface: DialogInterface? -> onDialogCancelled(dialogInterface) }
    }

    private fun onOkClicked(dialogInterface: DialogInterface?, i: Int) {
        promise.resolve(true)
    }

    /**
     * Sets only cancel-on-outside-touch; the dialog's cancelable flag and back-key behaviour are
     * left as they are.
     */
    fun setCancelable(canBeCancelled: Boolean): AlertDialogPromise {
        JobManager.runMain {
            dialog?.setCanceledOnTouchOutside(canBeCancelled)
        }
        return this
    }

    private fun onDialogCancelled(dialogInterface: DialogInterface?) {
        promise.cancel(false)
    }

    fun setTitle(title: String): AlertDialogPromise {
        JobManager.runMain {
            dialog?.setTitle(title)
        }
        return this
    }

    fun setTitle(titleResId: Int): AlertDialogPromise {
        JobManager.runMain {
            dialog?.setTitle(titleResId)
        }
        return this
    }

    fun show(): AlertDialogPromise {
        JobManager.runMain {
            try {
                dialog?.show()
            } catch (x: Exception) {
                // If show throws, for example because the window token is no longer valid, the
                // promise is cancelled so it does not stay pending.
                promise.cancel(false)
            }
        }
        return this
    }
}
