/*
 * Shows a dynamic form inside the Reporter flow, wrapping the base form view in a header card and
 * sharing a ReporterViewModel with the parent fragment. Form keys come from the launch arguments,
 * or from the first kind template of the view model's incident type, and the view model loads the
 * field records for them. After the initial result and after each field change, the fragment posts
 * a "NAVIGATION_RESULTS" fragment result so the parent can enable or disable reporting from
 * viewModel.isFormValid. Navigation events tagged FORM from the view model toggle the header card
 * and re-check mandatory fields.
 */
package com.belrorix.android.apis.features.reporter.ui

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.model.FormKeys
import com.belrorix.android.apis.features.dynamic.presentation.fields.AbstractDynamicFieldView
import com.belrorix.android.apis.features.dynamic.ui.DynamicFormFragment
import com.belrorix.android.apis.features.reporter.model.ReporterAlert
import com.belrorix.android.apis.features.reporter.presentation.ReporterViewModel
import com.belrorix.android.apis.features.reporter.utils.fromHtml
import com.belrorix.android.apis.utils.resource.Resource

/**
 * A Fragment to fill a Reporter form.
 */
class ReporterFormFragment : DynamicFormFragment() {

    companion object {
        const val LOG_TAG = "ReporterFormFragment"
    }

    /**
     * Scoped to the parent fragment, so the incident type, cached fields and navigation events are
     * the ones the parent Reporter screen holds.
     */
    private val viewModel: ReporterViewModel by viewModels(ownerProducer = { requireParentFragment() })
    private var formKeys: FormKeys? = null

    /**
     * Runs before onCreate, which replaces the arguments bundle, so this is where the launch keys
     * are read and kept in formKeys.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            val keys = FormKeys(
                it.getInt("templateId"),
                it.getLong("missionKindId"),
                it.getInt("dynamicFieldsSource")
            )
            formKeys = keys
            setupView(keys)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backAction = {
            // Do nothing
        }
        // The new bundle drops "templateId", so later calls to getFormKeys skip rebuilding and
        // return the formKeys captured in onAttach.
        arguments = Bundle().apply {
            putBoolean("isReporter", true)
            putSerializable("formKeys", formKeys)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The base form view is placed inside the header layout's formContainerLayout, and that
        // header layout becomes the fragment's root view.
        val clView = layoutInflater.inflate(
            R.layout.reporter_form_header_layout,
            container,
            false
        )
        clView.findViewById<FrameLayout>(R.id.formContainerLayout).addView(view)
        return clView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only events tagged FORM are handled; HIDE and SHOW toggle the header card above the
        // form.
        viewModel.navigationEvent.observe(viewLifecycleOwner) {
            if (it.first == ReporterFragment.Tag.FORM) {
                when (it.second) {
                    ReporterFragment.Navigation.HIDE -> view.findViewById<View>(R.id.formHeaderCard).visibility = View.GONE
                    ReporterFragment.Navigation.SHOW -> view.findViewById<View>(R.id.formHeaderCard).visibility = View.VISIBLE
                    else -> {
                        // Other navigation actions are ignored here
                    }
                }
            }
        }

        backAction = {
            parentFragmentManager.setFragmentResult(
                "NAVIGATION_RESULTS",
                bundleOf(
                    "from" to LOG_TAG,
                    "navigationAction" to "prevAction",
                    "isPrev" to true
                )
            )
        }
        // Reporting starts disabled; onResult and handleRecordChanged later post the real state
        // from viewModel.isFormValid.
        parentFragmentManager.setFragmentResult(
            "NAVIGATION_RESULTS",
            bundleOf(
                "from" to LOG_TAG,
                "navigationAction" to "reportAction",
                "isNextEnabled" to false
            )
        )
        // Adds a second observer on the same navigation events, this one reacting only to BACK.
        setUpNavigation()
    }

    override fun getHandleImageLoadInProgressMessage(): HandleImageLoadInProgressMessage = HandleImageLoadInProgressMessage(
        R.string.sendReportWhileFormImagesLoadingTitle,
        R.string.sendReportWhileFormImagesLoadingBody,
        R.string.sendReportWhileFormImagesLoadingSend,
        R.string.sendReportWhileFormImagesLoadingStay
    )

    override fun getFormKeys(savedInstanceState: Bundle?): LiveData<FormKeys?> {
        val data = MutableLiveData<FormKeys?>()
        arguments?.takeIf { it.containsKey("templateId") }?.let {
            formKeys = FormKeys(
                it.getInt("templateId"),
                it.getLong("missionKindId"),
                it.getInt("dynamicFieldsSource")
            )
        }
        data.value = formKeys
        return data
    }

    /**
     * Uses only the first kind template; an incident type that is missing, or has a null or empty
     * template list, gives null.
     */
    override fun hasFormKeys(savedInstanceState: Bundle?): FormKeys? =
        viewModel.incidentType.value?.kindTemplates?.takeIf { it.isNotEmpty() }?.get(0)?.let {
            FormKeys(
                it.templateId,
                it.missionKindTemplateId,
                2
            )
        }

    override fun getFromFields(formKeys: FormKeys): LiveData<Resource<List<FieldRecord>>> {
        return viewModel.getFormFields(formKeys)
    }

    override fun onFormKeysComplete(formKeys: FormKeys?) {
        this.formKeys = formKeys
    }

    /**
     * Marks every record as having its mandatory state presented. The info text is the mandatory
     * variant when at least one record has isMobileRequired exactly true, and the optional variant
     * otherwise, including when the list is empty.
     */
    override fun populateFieldRecords(fieldRecords: MutableList<FieldRecord>) {
        fieldRecords.forEach { it.isMandatoryPresented = true }
        setupIncidentView(fieldRecords.firstOrNull { it.isMobileRequired == true } != null)
    }

    override fun setupErrorView(resource: Resource<*>) {
        // The resource's message is passed as extra body text, and the view model decides how the
        // alert is shown.
        val alert = ReporterAlert(
            R.string.formErrorTitle,
            R.string.formErrorBody,
            R.string.ok,
            R.string.cancel,
            R.drawable.ic_incident_form,
            false,
            false,
            true,
            extraBody = resource.message
        )
        viewModel.onError(alert)
    }

    /**
     * The returned status is Mandatory when the record reports itself mandatory, else Success.
     * Each change also re-posts whether reporting is enabled.
     */
    override fun handleRecordChanged(fieldRecord: FieldRecord): LiveData<AbstractDynamicFieldView.Status> =
        MutableLiveData<AbstractDynamicFieldView.Status>().apply {
            value = if (fieldRecord.isItMandatory()) AbstractDynamicFieldView.Status.Mandatory else AbstractDynamicFieldView.Status.Success
            parentFragmentManager.setFragmentResult(
                "NAVIGATION_RESULTS",
                bundleOf(
                    "from" to LOG_TAG,
                    "navigationAction" to "reportAction",
                    "isReportEnabled" to viewModel.isFormValid
                )
            )
        }

    override fun onResult(fieldRecords: Resource<List<FieldRecord>>) {
        // After the base class handles the loaded records, the parent gets the current validity so
        // the report action matches the initial form state.
        super.onResult(fieldRecords)
        parentFragmentManager.setFragmentResult(
            "NAVIGATION_RESULTS",
            bundleOf(
                "from" to LOG_TAG,
                "navigationAction" to "reportAction",
                "isReportEnabled" to viewModel.isFormValid
            )
        )
    }

    override fun getErrorMsg(rootCause: String?) =
        "Show reporter form error: $rootCause"

    override fun onUserPressedBack() {
    }

    /**
     * Always consumes the back press. The header card is shown again and failing mandatory fields
     * are re-marked after the base handling.
     */
    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        view?.findViewById<View>(R.id.formHeaderCard)?.visibility = View.VISIBLE
        updateMandatory()
        return true
    }

    override fun isBackPressedSupport(): Boolean {
        return true
    }

    /**
     * Does nothing until the incident type is loaded or while the fragment has no view.
     */
    private fun setupIncidentView(isMandatoryForm: Boolean) {
        if (viewModel.incidentType.value != null) {
            view?.let {
                val formInfo =
                    it.findViewById<TextView>(R.id.formInfoTextView)
                val htmlString =
                    fromHtml(requireContext(), if (isMandatoryForm) R.string.reporterFormInfo else R.string.reporterFormOptionalInfo)
                formInfo.text = htmlString
                val templateName = viewModel.templateName
                it.findViewById<TextView>(R.id.templateTypeTextView).text = templateName
                // TextUtils.isEmpty treats null and "" alike, so a template without a name hides
                // the label.
                it.findViewById<TextView>(R.id.templateTypeTextView).visibility = if (TextUtils.isEmpty(templateName)) View.GONE else View.VISIBLE
            }
        }
    }

    fun setUpNavigation() {
        viewModel.navigationEvent.observe(viewLifecycleOwner) {
            if (it.first == ReporterFragment.Tag.FORM) {
                when (it.second) {
                    ReporterFragment.Navigation.BACK -> updateMandatory()
                    else -> {
                        // Handle other cases if needed
                    }
                }
            }
        }
    }

    /**
     * Skipped while the view model has no form keys. Fields that fail isMandatoryValid are forced
     * to Mandatory, while passing fields keep their last status rather than being reset to
     * Success, and the list is then redrawn.
     */
    private fun updateMandatory() {
        if (viewModel.formKeys != null) {
            viewModel.cachedFormFields.forEach {
                // force mandatory labels on fields that fail their mandatory check
                it.lastStatus = if (!it.isMandatoryValid()) AbstractDynamicFieldView.Status.Mandatory else it.lastStatus
            }
            notifyDataSetChanged()
        }
    }
}
