/*
 * Starts panic mode, with a fallback of phoning the emergency dispatch center. onPanicAction shows
 * panic mode at once unless both closest-POI override checks hold. When they do, it observes the
 * view model's closest-POI result and toggles the progress view. It opens panic mode on success
 * and shows a dialog on any other non-loading status. The dialog's positive button calls
 * dialEmergency, which places a direct call or shows a toast when no app can take it.
 */
package com.belrorix.android.apis.features.sos

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.reporter.utils.getEmergencyDispatchCenterPhoneNumber
import com.belrorix.android.apis.features.reporter.utils.isClosestPoiOverrideLocation
import com.belrorix.android.apis.features.reporter.utils.isClosestPoiOverrideSosLocation
import com.belrorix.android.apis.model.panic.PanicShell
import com.belrorix.android.apis.ui.screens.PanicActivity
import com.belrorix.android.apis.ui.screens.dashboard.presentation.PanicViewModel
import com.belrorix.android.apis.utils.resource.Resource
import strings.ResourceStrings

fun dialEmergency(activity: Activity) {
    val emergencyPhoneNumber = getEmergencyDispatchCenterPhoneNumber(activity)
    // ACTION_CALL places the call straight away instead of opening the dialer, and Android
    // requires the CALL_PHONE permission for it.
    val intent = Intent(Intent.ACTION_CALL).apply {
        data = Uri.parse("tel:$emergencyPhoneNumber")
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_USER_ACTION
    }
    try {
        // A null result means no installed app handles tel: calls, for example on a device without
        // telephony. The user then sees the number in a toast instead of a failure.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            Toast.makeText(
                activity,
                ResourceStrings.getString(
                    activity,
                    com.belrorix.android.apis.R.string.dialNotSupportedBody,
                    emergencyPhoneNumber
                ),
                Toast.LENGTH_LONG
            ).show()
        }
    } catch (exception: ActivityNotFoundException) {
        // Covers the case where resolution succeeded but starting the activity still found no
        // handler. It shows the same toast as the branch above.
        Toast.makeText(
            activity,
            ResourceStrings.getString(
                activity,
                com.belrorix.android.apis.R.string.dialNotSupportedBody,
                emergencyPhoneNumber
            ),
            Toast.LENGTH_LONG
        ).show()
    }
}

/**
 * Shows panic mode. When the closest POI overrides the SOS location, the POI is resolved first;
 * if that fails, a dialog offers to call the emergency dispatch center instead.
 */
fun onPanicAction(
    activity: Activity,
    viewLifecycleOwner: LifecycleOwner,
    panicViewModel: PanicViewModel,
    progressView: View
) {
    // Both checks must be true to wait for the POI lookup. Otherwise the else branch opens panic
    // mode directly.
    if (isClosestPoiOverrideLocation() && isClosestPoiOverrideSosLocation()) {
        // The observer runs on every emission while the owner is active, so each SUCCESS emission
        // opens panic mode again.
        panicViewModel.getClosestPOI().observe(viewLifecycleOwner) { closestPOI ->
            when (closestPOI.status) {
                Resource.Status.LOADING -> {
                    progressView.visibility = View.VISIBLE
                }
                Resource.Status.SUCCESS -> {
                    progressView.visibility = View.INVISIBLE
                    PanicShell.getInstance(activity)
                        .showPanicMode(activity, PanicActivity.createCountdownBundle())
                }
                else -> {
                    // Any status other than LOADING or SUCCESS lands here. The dialog text comes
                    // from the plain message first, then messageRes, then the default "POI not
                    // found" string.
                    val message = closestPOI.message
                    val builder = AlertDialog.Builder(activity)
                    if (message != null) {
                        builder.setMessage(message)
                    } else {
                        val messageId = closestPOI.messageRes ?: R.string.sosPoiNotFoundMessage
                        builder.setMessage(ResourceStrings.getString(builder.context, messageId))
                    }
                    // The button label embeds the dispatch center number, so the user sees which
                    // number will be called.
                    builder.setPositiveButton(
                        ResourceStrings.getString(
                            activity,
                            R.string.sosNoPoiCallEmergency,
                            getEmergencyDispatchCenterPhoneNumber(activity)
                        )
                    ) { _, _ ->
                        dialEmergency(activity)
                    }
                        .setNegativeButton(
                            ResourceStrings.getString(
                                activity,
                                com.belrorix.android.apis.R.string.sosNoPoiDismiss
                            )
                        ) { dialog, _ -> dialog.dismiss() }
                        .setOnDismissListener {
                            // Hides the spinner however the dialog closes: after dialing, after
                            // pressing dismiss, or after cancelling.
                            progressView.visibility = View.INVISIBLE
                        }
                        .create()
                        .show()
                }
            }
        }
    } else {
        PanicShell.getInstance(activity)
            .showPanicMode(activity, PanicActivity.createCountdownBundle())
    }
}
