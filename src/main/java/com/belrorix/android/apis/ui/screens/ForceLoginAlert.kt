/*
 * Shows a modal dialog asking whether to force a login and settles the given promise with the
 * answer. The force-login button resolves it with true; the cancel button or a cancel event
 * resolves it with false.
 */
package com.belrorix.android.apis.ui.screens

import android.app.AlertDialog
import android.content.DialogInterface

import com.belrorix.android.apis.R
import com.belrorix.android.apis.utils.threading.FuturePromise

import strings.getLocalizedString

fun LoginActivity.forceLoginAlert(
    message: String,
    promise: FuturePromise<Boolean>
) {
    fun onForceLoginConfirmed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        promise.resolve(true)
    }

    fun onForceLoginDeclined(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        promise.resolve(false)
    }

    // A cancel dismisses the dialog by itself, so this path only needs to settle the promise.
    fun onForceLoginCancelled(dialogInterface: DialogInterface) {
        promise.resolve(false)
    }

    AlertDialog.Builder(this)
        .setTitle(getLocalizedString(R.string.loginNotice))
        .setMessage(message)
        .setPositiveButton(getLocalizedString(R.string.forceLogin)) { dialog, which ->
            onForceLoginConfirmed(dialog, which)
        }
        .setNegativeButton(getLocalizedString(android.R.string.cancel)) { dialog, which ->
            onForceLoginDeclined(dialog, which)
        }
        .setOnCancelListener { dialogInterface ->
            onForceLoginCancelled(dialogInterface)
        }
        .create().apply {
            // Taps outside the dialog cannot cancel it, so only a button or a back-key cancel can
            // settle the promise.
            setCanceledOnTouchOutside(false)
            show()
        }
}
