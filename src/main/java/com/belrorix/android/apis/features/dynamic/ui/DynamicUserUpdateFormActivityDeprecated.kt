/*
 * Shows a dynamic form for one user status update, built from the template id passed in the launch
 * intent. getIntent puts the status id, status name and template id into the intent. Static
 * helpers read the status id, the name and a result message back from an intent. onCreate binds
 * the layout, gets DynamicFormViewModel and observes the field list for the template. onResult
 * then reacts to each Resource state: it disables closing while loading, enables it on success,
 * and finishes with RESULT_FAILED and the error message on error.
 */
package com.belrorix.android.apis.features.dynamic.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.model.FormKeys
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormViewModel
import com.belrorix.android.apis.utils.resource.Resource
import app.databinding.DynamicFormBinding
import intents.IntentExtras

class DynamicUserUpdateFormActivityDeprecated : AppCompatActivity() {
    companion object {
        private const val EXTRA_STATUS_ID = "statusId"
        private const val EXTRA_STATUS_NAME = "statusName"
        private const val EXTRA_TEMPLATE_ID = "templateId"
        const val EXTRA_MESSAGE = "message"
        const val RESULT_SUCCESS = 100
        const val RESULT_FAILED = -100

        /**
         * Held in the companion, so it is shared across instances; onResult relies on onCreate
         * having set it before the observer fires.
         */
        private lateinit var viewModel: DynamicFormViewModel

        fun getUserUpdateId(intent: Intent?): Int {
            return IntentExtras.getInt(intent, EXTRA_STATUS_ID)
        }

        fun getUserUpdateName(intent: Intent?): String? {
            return IntentExtras.getString(intent, EXTRA_STATUS_NAME)
        }

        /**
         * Falls back to the undefinedError string when the intent or its message extra is absent.
         */
        fun getMessage(context: Context, intent: Intent?): String {
            return intent?.getStringExtra(EXTRA_MESSAGE) ?: ViewHooks.getText(context, R.string.undefinedError)
        }

        fun getIntent(context: Context, statusId: Int, statusName: String, templateId: Int): Intent {
            val intent = Intent(context, DynamicUserUpdateFormActivityDeprecated::class.java)
            intent.putExtra(EXTRA_STATUS_ID, statusId)
            intent.putExtra(EXTRA_STATUS_NAME, statusName)
            intent.putExtra(EXTRA_TEMPLATE_ID, templateId)
            return intent
        }
    }

    /**
     * Sets the given code as the result, with the message (empty when null) and the status id read
     * from the launch intent.
     */
    private fun finish(resultFailed: Int, message: String?) {
        setResult(resultFailed, Intent().putExtra(EXTRA_MESSAGE, message ?: "").putExtra(EXTRA_STATUS_ID, IntentExtras.getInt(intent, EXTRA_STATUS_ID)))
        finish()
    }

    private fun onSubmit(fieldRecords: List<FieldRecord>, fetchResult: Resource<Boolean>) {

    }

    private fun onResult(fieldRecords: Resource<List<FieldRecord>>) {
        when (fieldRecords.status) {
            Resource.Status.LOADING -> {
                // While loading, the status name from the launch intent is passed to the view
                // model, and closing stays disabled until SUCCESS.
                viewModel.getStatusName(getUserUpdateName(intent))
                viewModel.setCloseDisabled()
            }

            Resource.Status.ERROR -> {
                // Only the message is put in this result intent, not the status id.
                setResult(RESULT_FAILED, Intent().putExtra(EXTRA_MESSAGE, fieldRecords.message))
                finish()
            }

            Resource.Status.SUCCESS -> {
                viewModel.setCloseEnabled()

            }

            else -> {}
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewHooks.wrapContext(newBase))
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DynamicFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        // The template id selects which form fields the view model loads.
        val templateId = IntentExtras.getInt(intent, EXTRA_TEMPLATE_ID)
        viewModel = ViewModelProvider(this).get(DynamicFormViewModel::class.java)

        // The flag is read only once here, so the click listener is attached only if closing is
        // already enabled when the activity is created.
        if (viewModel.isCloseEnabled.value == true) {
            binding.closeImageView.setOnClickListener {
                viewModel.onCloseClicked()
            }
        }

        // The observer is bound to this activity as lifecycle owner, and every Resource update for
        // the template goes through onResult.
        viewModel
            .getFromFields(FormKeys(templateId))
            .observe(this) { fieldRecords -> onResult(fieldRecords) }
    }

    override fun onCreateView(
        name: String,
        context: Context,
        attrs: AttributeSet
    ): View? {
        // The ViewHooks result is not returned; the view still comes from super.
        ViewHooks.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }
}
