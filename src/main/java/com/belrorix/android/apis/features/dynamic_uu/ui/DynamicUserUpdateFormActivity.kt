/*
 * Shows a form built at runtime from field records that the view model loads for a template id
 * taken from the launch intent, and returns the outcome to the caller as a result code plus a
 * message extra. onCreate starts the load and sends each Resource state to onResult. On success,
 * buildUI adds the field views and a submit view. Submitting hands the same records back to the
 * view model and sends the save states to onSubmit. Callers build the launch intent with getIntent
 * and read the returned text with getMessage.
 */
package com.belrorix.android.apis.features.dynamic_uu.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated
import com.belrorix.android.apis.features.dynamic_uu.presentation.DynamicFormViewFactory
import com.belrorix.android.apis.features.dynamic_uu.presentation.DynamicFormViewModel
import com.belrorix.android.apis.features.dynamic_uu.presentation.fields.AbstractDynamicFieldView
import com.belrorix.android.apis.utils.resource.Resource
import com.belrorix.android.apis.utils.resource.Resource.Status.ERROR
import com.belrorix.android.apis.utils.resource.Resource.Status.LOADING
import com.belrorix.android.apis.utils.resource.Resource.Status.SUCCESS

import app.databinding.DynamicFormUuBinding

import intents.IntentExtras

import androidx.appcompat.app.AppCompatActivity

class DynamicUserUpdateFormActivity : AppCompatActivity() {

    private lateinit var bindingFormLayoutUU: DynamicFormUuBinding

    companion object {
        const val RESULT_SUCCESS = 100
        const val RESULT_FAILED = -100

        /**
         * Extra keys; only EXTRA_MESSAGE is public, so callers can read the message from the
         * result intent.
         */
        private const val EXTRA_STATUS_ID: String = "statusId"
        private const val EXTRA_STATUS_NAME: String = "statusName"
        private const val EXTRA_TEMPLATE_ID: String = "templateId"
        const val EXTRA_MESSAGE: String = "message"

        fun getIntent(context: Context, statusId: Int, statusName: String, templateId: Int): Intent {
            return Intent(context, DynamicUserUpdateFormActivity::class.java)
                .putExtra(EXTRA_STATUS_ID, statusId)
                .putExtra(EXTRA_STATUS_NAME, statusName)
                .putExtra(EXTRA_TEMPLATE_ID, templateId)
        }

        fun getUserUpdateName(intent: Intent?) = IntentExtras.getStringExtra(intent, EXTRA_STATUS_NAME)
        fun getUserUpdateId(intent: Intent?) = IntentExtras.getIntExtra(intent, EXTRA_STATUS_ID)

        /**
         * Falls back to the undefinedError string when the intent is null or carries no message,
         * so callers always get a non-null string.
         */
        fun getMessage(context: Context, intent: Intent?): String {
            return intent?.getStringExtra(EXTRA_MESSAGE) ?: ViewHooks.getText(context, R.string.undefinedError)
        }

        /**
         * Held in the companion object, so one reference is shared by every instance and is
         * reassigned by each onCreate.
         */
        private lateinit var viewModel: DynamicFormViewModel
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewHooks.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindingFormLayoutUU = DynamicFormUuBinding.inflate(layoutInflater)
        setContentView(bindingFormLayoutUU.root)
        supportActionBar?.hide()
        val intTemplateId = IntentExtras.getIntExtra(intent, EXTRA_TEMPLATE_ID)
        viewModel = ViewModelProvider(this)[DynamicFormViewModel::class.java]

        // Checked once, when onCreate runs: the close listener is attached only if the flag
        // already reads true at that moment.
        if (viewModel.isCloseEnabled.value == true) {
            bindingFormLayoutUU.closeImageView.setOnClickListener { viewModel.onCloseClicked() }
        }

        // Every state the loader emits (loading, success, error) goes through onResult, which
        // decides whether to draw the form or finish.
        viewModel.get(intTemplateId).observe(this) { result -> onResult(result) }
    }

    /**
     * Always sets a non-null message, empty when none is given, and echoes back the status id from
     * the launch intent, so the caller can tell which status the result belongs to.
     */
    private fun finish(resultCode: Int, message: String?) {
        setResult(
            resultCode, Intent()
                .putExtra(EXTRA_MESSAGE, message ?: "")
                .putExtra(EXTRA_STATUS_ID, IntentExtras.getIntExtra(intent, EXTRA_STATUS_ID))
        )
        finish()
    }

    private fun onResult(fieldRecords: Resource<List<FieldRecordDeprecated>>) {
        when (fieldRecords.status) {
            LOADING -> {
                // Only the loading state passes the status name from the intent to the view model.
                viewModel.getStatusName(getUserUpdateName(intent))
                viewModel.setCloseDisabled()
            }
            SUCCESS -> {
                buildUI(fieldRecords.data)
                viewModel.setCloseEnabled()
            }
            else -> {
                // Unlike finish(resultCode, message), this path adds no status id, and the message
                // extra may be null.
                setResult(RESULT_FAILED, Intent().putExtra(EXTRA_MESSAGE, fieldRecords.message))
                finish()
            }
        }
    }

    private fun buildUI(fieldRecords: List<FieldRecordDeprecated>) {
        val layout = bindingFormLayoutUU.viewsContainer
        val factory = DynamicFormViewFactory(this)
        for (fieldRecord in fieldRecords) {
            // The width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT. Each record adds a
            // field and a spacer. For example, two records give field, spacer, field, spacer, the
            // extra spacer and then submit, six children in all.
            layout.addView(factory.getView(fieldRecord), -1, -2)
            layout.addView(AbstractDynamicFieldView.getVerticalSpacerView(this), -1, -2)
        }
        layout.addView(AbstractDynamicFieldView.getVerticalSpacerView(this), -1, -2)

        //submit
        val submitView = factory.getSubmitView {
            // Each click starts a new set call with its own observer.
            viewModel.set(fieldRecords).observe(this) { onSubmit(fieldRecords, it) }
        }
        layout.addView(submitView)

        // Registered only after the form is built. A true value finishes with RESULT_CANCELED and
        // the operation_canceled text.
        viewModel.isCloseClicked.observe(this) {
            if (it) {
                finish(Activity.RESULT_CANCELED, ViewHooks.getText(this, R.string.operation_canceled))
            }
        }
    }

    private fun onSubmit(fieldRecords: List<FieldRecordDeprecated>, fetchResult: Resource<Boolean>) {
        when (fetchResult.status) {
            LOADING -> {
                viewModel.setCloseDisabled()
            }

            // Success and error both close the screen through finish(resultCode, message). Loading
            // only calls setCloseDisabled.
            SUCCESS -> {
                finish(RESULT_SUCCESS, ViewHooks.getText(this, R.string.sent_successfully))
            }

            ERROR -> {
                finish(RESULT_FAILED, fetchResult.message)
            }

            else -> null
        }
    }

    override fun onCreateView(
        name: String, context: Context, attrs: AttributeSet
    ): View? {
        // The result of ViewHooks.onCreateView is dropped; the superclass's view is returned.
        ViewHooks.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }

}
