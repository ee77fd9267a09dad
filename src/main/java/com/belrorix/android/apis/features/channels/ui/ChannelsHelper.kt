/*
 * Shows a custom error dialog built from a ReporterAlert and tells whether a contact transmission
 * event counts as ended. showErrorDialog inflates the reporter_generic_error layout into an
 * AlertDialog, fills the title, body, icon and buttons from the alert, and hides the parts marked
 * by -1 or by its flags before showing it. Every button dismisses the dialog before running its
 * own action.
 */
package com.belrorix.android.apis.features.channels.ui

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.reporter.model.ReporterAlert
import com.belrorix.android.apis.features.reporter.utils.fromHtml
import com.pelberen.sdk.models.TransmissionType
import voipevents.ContactTransmissionChangedEvent

class ChannelsHelper(
    val context: Context
) {

    /**
     * showErrorDialog calls this with false before it builds its dialog.
     */
    fun showProgress(show: Boolean) {
        // No progress indicator is shown by this helper.
    }

    fun showErrorDialog(reporterAlert: ReporterAlert) {
        showProgress(false)
        val errorView = LayoutInflater.from(context).inflate(R.layout.reporter_generic_error, null)
        val alertDialog = AlertDialog.Builder(context).setView(errorView).create()

        // This is registered as the dismiss listener, so it runs however the dialog closes,
        // including through every button below.
        reporterAlert.dismissAction?.let { action ->
            alertDialog.setOnDismissListener {
                action()
            }
        }

        // Only an explicit false blocks back-press cancelling; null acts like true, the same as
        // the close button's visibility rule further down.
        if (reporterAlert.hasCloseButton == false) alertDialog.setCancelable(false)

        alertDialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        errorView.findViewById<TextView>(R.id.errorTitleTextView).text = fromHtml(errorView.context, reporterAlert.title)
        // The title is red only when hasRedTitle is exactly true; false or null gives the regular
        // colour.
        errorView.findViewById<TextView>(R.id.errorTitleTextView).setTextColor(
            errorView.resources.getColor(
                if (reporterAlert.hasRedTitle == true) R.color.reporterErrorTitleRedTextColor else R.color.reporterErrorTitleRegularTextColor,
                null
            )
        )

        // A value of -1 means there is no body. Otherwise the body becomes plain text, extraBody
        // is appended after a colon, and the result is the format pattern for value. For example,
        // body "Failed %s", extraBody "timeout" and value "x" give "Failed x: timeout".
        if (reporterAlert.body != -1) {
            val errorBodyText = fromHtml(errorView.context, reporterAlert.body).toString() +
                    (if (reporterAlert.extraBody == null) "" else ": ${reporterAlert.extraBody}")
            errorView.findViewById<TextView>(R.id.errorBodyTextView).text =
                if (reporterAlert.value != null) String.format(errorBodyText, reporterAlert.value) else errorBodyText
        } else {
            errorView.findViewById<TextView>(R.id.errorBodyTextView).visibility = View.GONE
        }

        // A value of -1 means no icon; otherwise icon is a drawable resource id.
        if (reporterAlert.icon != -1) {
            errorView.findViewById<ImageView>(R.id.errorImageView).setImageResource(reporterAlert.icon)
        } else {
            errorView.findViewById<ImageView>(R.id.errorImageView).visibility = View.GONE
        }

        errorView.findViewById<View>(R.id.closeViewGroup).setOnClickListener {
            alertDialog.dismiss()
        }

        // INVISIBLE rather than GONE keeps the close area's space in the layout.
        errorView.findViewById<View>(R.id.closeViewGroup).visibility =
            if (reporterAlert.hasCloseButton == false) View.INVISIBLE else View.VISIBLE

        // When other is null, hasNoButton false shows only the single yes button, while true or
        // null shows the container with no and yes instead. When other is set, both the single yes
        // button and the container appear.
        errorView.findViewById<TextView>(R.id.yesSingleTextView).visibility =
            if (reporterAlert.hasNoButton != false && reporterAlert.other == null) View.GONE else View.VISIBLE
        errorView.findViewById<ViewGroup>(R.id.buttonsContainerViewGroup).visibility =
            if (reporterAlert.hasNoButton == false && reporterAlert.other == null) View.GONE else View.VISIBLE

        errorView.findViewById<TextView>(R.id.yesSingleTextView).text = fromHtml(errorView.context, reporterAlert.yes)
        errorView.findViewById<TextView>(R.id.yesSingleTextView).setOnClickListener {
            alertDialog.dismiss()
            reporterAlert.yesAction?.invoke()
        }
        errorView.findViewById<TextView>(R.id.noTextView).text = fromHtml(errorView.context, reporterAlert.no)
        errorView.findViewById<TextView>(R.id.noTextView).visibility = View.VISIBLE
        errorView.findViewById<TextView>(R.id.noTextView).setOnClickListener {
            alertDialog.dismiss()
            reporterAlert.noAction?.invoke()
        }
        // When other is set, the container's yes is hidden, leaving yes only as the single button,
        // and the separator copies that visibility.
        errorView.findViewById<TextView>(R.id.yesTextView).visibility =
            if (reporterAlert.other != null) View.GONE else View.VISIBLE
        errorView.findViewById<View>(R.id.buttonsContainerViewGroupSeparator).visibility =
            errorView.findViewById<TextView>(R.id.yesTextView).visibility
        errorView.findViewById<TextView>(R.id.yesTextView).text = fromHtml(errorView.context, reporterAlert.yes)
        errorView.findViewById<TextView>(R.id.yesTextView).setOnClickListener {
            alertDialog.dismiss()
            reporterAlert.yesAction?.invoke()
        }
        // The other button only closes the dialog and has no action of its own.
        if (reporterAlert.other != null) {
            errorView.findViewById<TextView>(R.id.otherSingleTextView).visibility = View.VISIBLE
            errorView.findViewById<TextView>(R.id.otherSingleTextView).text = fromHtml(errorView.context, reporterAlert.other!!)
            errorView.findViewById<TextView>(R.id.otherSingleTextView).setOnClickListener {
                alertDialog.dismiss()
            }
        }
        alertDialog.show()
    }

    companion object {
        /**
         * Any event that is not incoming counts as ended, whatever its type; incoming events end
         * only on None, BusyAudio or BusyVideo.
         */
        fun isTransmissionEnded(contactTransmissionChangeEvent: ContactTransmissionChangedEvent): Boolean {
            return contactTransmissionChangeEvent.transmissionType == TransmissionType.None ||
                    contactTransmissionChangeEvent.transmissionType == TransmissionType.BusyAudio ||
                    contactTransmissionChangeEvent.transmissionType == TransmissionType.BusyVideo ||
                    !contactTransmissionChangeEvent.isIncoming
        }
    }
}
