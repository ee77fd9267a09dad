/*
 * Builds and shows the reporter screen's dialogs and toggles parts of its bound layout, turning
 * the user's choices into calls on the two callbacks passed to the constructor. Each dialog
 * inflates its own layout, wraps it in an AlertDialog with a transparent window, wires click
 * listeners that dismiss first and then act, and shows it. The view model supplies the dispatch
 * number and centre name used when dialling and when confirming a sent report. Failures go through
 * showErrorDialog, which hides the progress container and lays out its buttons from a
 * ReporterAlert. Paths that leave the flow end by calling finishFragment.
 */
package com.belrorix.android.apis.features.reporter.ui.helper

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.databinding.ReporterFragmentBinding
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.reporter.model.ReportType
import com.belrorix.android.apis.features.reporter.model.ReporterAlert
import com.belrorix.android.apis.features.reporter.presentation.ReporterViewModel
import com.belrorix.android.apis.features.reporter.utils.fromHtml
import com.belrorix.android.apis.features.reporter.utils.isAutoDispatch
import com.belrorix.android.apis.features.reporter.utils.isReport
import com.belrorix.android.apis.features.reporter.utils.isSelfDispatch
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import strings.ResourceStrings

/**
 * onSendReport receives the report type the user picked, or the only one available; finishFragment
 * is called whenever a dialog closes the whole reporter flow.
 */
class ReporterHelper(
    val context: Context,
    val binding: ReporterFragmentBinding,
    val viewModel: ReporterViewModel,
    val childFragmentManager: FragmentManager,
    val onSendReport: (ReportType) -> Unit,
    val finishFragment: () -> Unit
) {

    /**
     * A non-null value shows the livestream switcher in place of the send text: child 1 while
     * recording, child 0 otherwise. Null hides the switcher and shows the send text again.
     */
    fun setLiveStreamButtonState(isRecoding: Boolean?) {
        if (isRecoding != null) {
            binding.bottomInclude.reporterLivestreamViewSwitcher.visibility = View.VISIBLE
            binding.bottomInclude.reporterLivestreamViewSwitcher.isEnabled = true
            binding.bottomInclude.sendReportTextView.visibility = View.GONE

            binding.bottomInclude.reporterLivestreamViewSwitcher.displayedChild = if (isRecoding) 1 else 0
        } else {
            binding.bottomInclude.reporterLivestreamViewSwitcher.visibility = View.GONE
            binding.bottomInclude.sendReportTextView.visibility = View.VISIBLE
        }
    }

    /**
     * The number is passed as the alert's value, so it is formatted into the body text; the empty
     * yesAction means OK only closes the dialog and does not finish the fragment.
     */
    private fun dialNotSupported(callNumber: String) {
        showErrorDialog(
            ReporterAlert(
                title = R.string.dialNotSupportedTitle,
                body = R.string.dialNotSupportedBody,
                yes = R.string.ok,
                no = R.string.cancel,
                icon = R.drawable.ic_general_error,
                hasRedTitle = false,
                hasCloseButton = true,
                hasNoButton = true,
                yesAction = {},
                value = callNumber
            )
        )
    }

    /**
     * Shown when the view model has no dispatch number; as in dialNotSupported, the empty
     * yesAction keeps the fragment open after OK.
     */
    private fun noEmergencyNumber() {
        showErrorDialog(
            ReporterAlert(
                title = R.string.emergencyPhoneNumberNotDefinedTitle,
                body = R.string.emergencyPhoneNumberNotDefinedBody,
                yes = R.string.ok,
                no = R.string.cancel,
                hasRedTitle = false,
                hasCloseButton = true,
                hasNoButton = true,
                icon = R.drawable.ic_general_error,
                yesAction = {}
            )
        )
    }

    /**
     * Places a direct call to the dispatch number, falling back to an error dialog when no app
     * handles the call or no number is set.
     */
    fun dialCallCenter() {
        val callNumber = viewModel.callCenterData.dispatchNumber

        if (callNumber != null) {
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:$callNumber")
            // FLAG_ACTIVITY_NEW_TASK lets the call start even when context is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_USER_ACTION

            try {
                // resolveActivity returning null means no dialer exists; the catch below covers
                // the same case if it appears only at start time.
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                } else {
                    dialNotSupported(callNumber)
                }
            } catch (e: ActivityNotFoundException) {
                dialNotSupported(callNumber)
            }
        } else {
            noEmergencyNumber()
        }
    }

    /**
     * Renders a ReporterAlert into the generic error layout. Resource ids of -1 hide the body or
     * icon, and null flags count as true except hasRedTitle.
     */
    fun showErrorDialog(reporterAlert: ReporterAlert) {
        showProgress(false)

        val alertDialogView = LayoutInflater.from(context).inflate(R.layout.reporter_generic_error, null)
        val alertDialog = AlertDialog.Builder(context).setView(alertDialogView).create()

        // The dismiss listener fires on every dismiss, including the ones each button click does
        // first, so dismissAction runs after any button as well as after the close control.
        reporterAlert.dismissAction?.let { dismissAction ->
            alertDialog.setOnDismissListener {
                dismissAction.invoke()
            }
        }

        // A null hasCloseButton counts as true; only an explicit false makes the dialog
        // non-cancelable and, further down, hides the close control.
        if (reporterAlert.hasCloseButton == false) {
            // block user from closing dialog, need to accept option
            alertDialog.setCancelable(false)
        }

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        alertDialogView
            .findViewById<TextView>(R.id.errorTitleTextView)
            .text = fromHtml(alertDialogView.context, reporterAlert.title)

        alertDialogView
            .findViewById<TextView>(R.id.errorTitleTextView)
            .setTextColor(
                alertDialogView.resources.getColor(
                    if (reporterAlert.hasRedTitle == true) R.color.reporterErrorTitleRedTextColor else R.color.reporterErrorTitleRegularTextColor,
                    null
                )
            )

        if (reporterAlert.body != -1) {
            // extraBody is appended after a colon before formatting; for example, body "Failed"
            // and extraBody "timeout" give "Failed: timeout".
            val bodyText = fromHtml(alertDialogView.context, reporterAlert.body).toString() +
                (reporterAlert.extraBody?.let { extraBody -> ": $extraBody" } ?: "")
            alertDialogView
                .findViewById<TextView>(R.id.errorBodyTextView)
                .text = reporterAlert.value?.let { value -> String.format(bodyText, value) } ?: bodyText
        } else {
            alertDialogView.findViewById<TextView>(R.id.errorBodyTextView).visibility = View.GONE
        }

        if (reporterAlert.icon != -1) {
            alertDialogView.findViewById<ImageView>(R.id.errorImageView)
                .setImageResource(reporterAlert.icon)
        } else {
            alertDialogView.findViewById<ImageView>(R.id.errorImageView).visibility = View.GONE
        }

        alertDialogView.findViewById<View>(R.id.closeViewGroup).setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialogView.findViewById<View>(R.id.closeViewGroup).visibility =
            if (reporterAlert.hasCloseButton == false) View.INVISIBLE else View.VISIBLE

        // Captured by the single-yes listener below; once set it stays true for this dialog.
        var yesActionExecuted = false

        // The button visibilities combine as follows: with hasNoButton false and no other, only
        // yesSingleTextView shows; with no other and hasNoButton true or null, the container shows
        // no and yes; with other set, yesSingle, other and no show while yesTextView and its
        // separator are hidden.
        alertDialogView.findViewById<ViewGroup>(R.id.buttonsContainerViewGroup).visibility =
            if (reporterAlert.hasNoButton == false && reporterAlert.other == null) View.GONE else View.VISIBLE

        alertDialogView.findViewById<TextView>(R.id.yesSingleTextView)
            .apply {
                visibility =
                    if (reporterAlert.hasNoButton != false && reporterAlert.other == null) View.GONE else View.VISIBLE
            }
            .apply {
                text = fromHtml(alertDialogView.context, reporterAlert.yes)
            }.setOnClickListener {
                alertDialog.dismiss()
                reporterAlert.yesAction?.let { yesAction ->
                    yesAction.invoke()

                    yesActionExecuted = true
                }

                // A missing yesAction means yes closes the whole reporter flow.
                if (!yesActionExecuted) {
                    finishFragment.invoke()
                }
            }

        // The no button is always made visible here; its visible effect depends on the container
        // above. noAction is optional, and without it no only closes the dialog.
        alertDialogView.findViewById<TextView>(R.id.noTextView).apply {
            text = fromHtml(alertDialogView.context, reporterAlert.no)
            visibility = View.VISIBLE
        }.setOnClickListener {
            alertDialog.dismiss()
            reporterAlert.noAction?.invoke()
        }

        alertDialogView.findViewById<TextView>(R.id.yesTextView).apply {
            visibility = if (reporterAlert.other != null) View.GONE else View.VISIBLE
        }.also {
            // The separator copies yesTextView's visibility, so it disappears together with that
            // button.
            alertDialogView.findViewById<View>(R.id.buttonsContainerViewGroupSeparator)
                .apply {
                    visibility = it.visibility
                }
        }.apply {
            text = fromHtml(alertDialogView.context, reporterAlert.yes)
        }.setOnClickListener {
            alertDialog.dismiss()

            // Unlike the single-yes listener, this click starts with a fresh flag each time.
            var yesActionExecuted = false

            reporterAlert.yesAction?.let { yesAction ->
                yesAction.invoke()

                yesActionExecuted = true
            }

            if (!yesActionExecuted) {
                finishFragment.invoke()
            }
        }

        // The other button is set up only when other is present; like yes, without otherAction it
        // finishes the fragment.
        reporterAlert.other?.let {
            alertDialogView.findViewById<TextView>(R.id.otherSingleTextView).apply {
                visibility = View.VISIBLE
            }.apply {
                text = fromHtml(alertDialogView.context, it)
            }.setOnClickListener {
                alertDialog.dismiss()

                var otherExecuted = false
                reporterAlert.otherAction?.let {
                    it.invoke()

                    otherExecuted = true
                }

                if (!otherExecuted) {
                    finishFragment.invoke()
                }
            }
        }

        alertDialog.show()
    }

    fun showProgress(show: Boolean) {
        binding.progressContainer.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Confirms a sent report. Both close and done finish the fragment, and the call option appears
     * only when a dispatch number exists.
     */
    fun showIncidentReportedDialog() {
        showProgress(false)

        val alertDialogView = LayoutInflater.from(context).inflate(R.layout.reporter_sent_report_options, null)
        val alertDialog = AlertDialog.Builder(context).setView(alertDialogView).create()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        alertDialogView.findViewById<View>(R.id.closeViewGroup).setOnClickListener {
            alertDialog.dismiss()
            finishFragment.invoke()
        }

        alertDialogView.findViewById<View>(R.id.doneView).setOnClickListener {
            alertDialog.dismiss()
            finishFragment.invoke()
        }

        alertDialogView.findViewById<TextView>(R.id.okTitleTextView).text =
            fromHtml(alertDialogView.context, R.string.incidentReportedTitle)

        alertDialogView.findViewById<TextView>(R.id.imDoneTextView).text =
            fromHtml(alertDialogView.context, R.string.okImDone)

        val callNumber = viewModel.callCenterData.dispatchNumber

        // TextUtils.isEmpty is true for null too, so the non-null assertion below cannot throw.
        if (!TextUtils.isEmpty(callNumber)) {
            alertDialogView.findViewById<TextView>(R.id.callTextView).text =
                ResourceStrings.format(alertDialogView.context, R.string.callTo, callNumber!!)

            alertDialogView.findViewById<View>(R.id.callView).setOnClickListener {
                alertDialog.dismiss()
                finishFragment.invoke()

                // The fragment is finished first, then the call is placed through this helper's
                // context.
                dialCallCenter()
            }
        } else {
            alertDialogView.findViewById<View>(R.id.callView).apply {
                visibility = View.GONE
            }
        }

        alertDialogView.findViewById<TextView>(R.id.reportingToTitleTextView).text =
            fromHtml(alertDialogView.context, R.string.reportingTo)

        // Shows the view model's dispatch centre, whereas the send dialog shows the user's
        // organization name from ConfigurationStore.
        alertDialogView.findViewById<TextView>(R.id.reportingToValueTextView).text =
            viewModel.callCenterData.dispatchCenter

        alertDialog.setView(alertDialogView)
        alertDialog.show()
    }

    fun showSendReportDialog() {
        // Each enabled report type adds one, so options counts the choices from 0 to 3.
        val hasSendReport = if (isReport()) 1 else 0
        val hasSelfDispatch = if (isSelfDispatch()) 1 else 0
        val hasAutoDispatch = if (isAutoDispatch()) 1 else 0
        val options = hasSendReport + hasSelfDispatch + hasAutoDispatch

        // With a single choice no dialog is shown; for example, only isReport true gives options 1
        // and REPORT is sent at once. With zero choices the dialog below still opens, with all
        // three rows hidden.
        if (options == 1) {
            if (isReport()) {
                onSendReport.invoke(ReportType.REPORT)
            } else if (isSelfDispatch()) {
                onSendReport.invoke(ReportType.SELF_DISPATCH)
            } else if (isAutoDispatch()) {
                onSendReport.invoke(ReportType.AUTO_DISPATCH)
            }

            return
        }

        val alertDialogView = LayoutInflater.from(context).inflate(R.layout.reporter_send_report_options, null)
        val alertDialog = AlertDialog.Builder(context).setView(alertDialogView).create()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        alertDialogView.findViewById<View>(R.id.closeViewGroup).setOnClickListener {
            alertDialog.dismiss()
        }

        alertDialogView.findViewById<TextView>(R.id.reportTextView).apply {
            text = fromHtml(alertDialogView.context, R.string.sendReport)
        }

        alertDialogView.findViewById<TextView>(R.id.selfDispatchTextView).apply {
            text = fromHtml(alertDialogView.context, R.string.selfDispatch)
        }

        alertDialogView.findViewById<TextView>(R.id.autoDispatchTextView).apply {
            text = fromHtml(alertDialogView.context, R.string.autoDispatch)
        }

        alertDialogView.findViewById<TextView>(R.id.reportingToTitleTextView).apply {
            text = fromHtml(alertDialogView.context, R.string.reportingTo)
        }

        alertDialogView.findViewById<TextView>(R.id.reportingToValueTextView).apply {
            text = ConfigurationStore.getInstance().userDetails.organizationName
        }

        // Each row is shown only when its type is enabled, and clicking it dismisses the dialog
        // before passing that type to onSendReport.
        alertDialogView.findViewById<View>(R.id.sendReportView).apply {
            visibility = if (isReport()) View.VISIBLE else View.GONE
        }.setOnClickListener {
            alertDialog.dismiss()
            onSendReport.invoke(ReportType.REPORT)
        }

        alertDialogView.findViewById<View>(R.id.selfDispatchView).apply {
            visibility = if (isSelfDispatch()) View.VISIBLE else View.GONE
        }.setOnClickListener {
            alertDialog.dismiss()
            onSendReport.invoke(ReportType.SELF_DISPATCH)
        }

        alertDialogView.findViewById<View>(R.id.autoDispatchView).apply {
            visibility = if (isAutoDispatch()) View.VISIBLE else View.GONE
        }.setOnClickListener {
            alertDialog.dismiss()
            onSendReport.invoke(ReportType.AUTO_DISPATCH)
        }

        alertDialog.show()
    }
}
