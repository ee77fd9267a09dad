/*
 * Builds a tappable form-field row that runs a subclass-supplied action and shows its outcome with
 * status colours, an optional second value line and an error panel. Subclasses supply doAction,
 * the icon and the labels, and bind must be called to wire listeners and draw the row from the
 * record's last status. Taps on the container, icon or value text set the shared focus LiveData
 * and run doAction. The action's Resource, like the clear and try-again links, ends in
 * handleResult, which stores the value and redraws through the same setStatus, updateContent,
 * showError sequence.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher
import com.belrorix.android.apis.utils.resource.Resource

/**
 * onChangedAction is handed the record after a value is accepted and answers with a LiveData of
 * statuses that drive the final redraw.
 */
abstract class AbstractDynamicFieldController(
    context: Context,
    parent: ViewGroup,
    viewLifecycleOwner: LifecycleOwner,
    onFocusLiveData: MutableLiveData<FieldRecord>,
    onChangedAction: (FieldRecord) -> LiveData<AbstractDynamicFieldView.Status>,
    resultLauncher: DynamicFormActivityResultLauncher
) : AbstractDynamicFieldView(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher) {

    /**
     * Called on every tap; each emitted Resource goes to handleResult, whose data becomes the
     * field's pending value.
     */
    abstract fun doAction(it: View): LiveData<Resource<String>>
    abstract val imageResource: Int
    /**
     * Shown in bold as a placeholder whenever the row has no value to display.
     */
    abstract val actionLabel: String
    /**
     * Re-applied to the clear link on every updateContent.
     */
    abstract val clearLabel: String

    /**
     * Assigned once in init from the inflated layout; subclasses cannot replace it.
     */
    final override val view: View

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.abstract_dynamic_field_controller, parent, false)
        // The inherited clear, mandatory and status views are placed into their slots in the
        // layout.
        view.findViewById<LinearLayout>(R.id.clearContainerLayout).addView(clearView)
        view.findViewById<LinearLayout>(R.id.mandatoryContainerLayout).addView(mandatoryView)
        view.findViewById<LinearLayout>(R.id.statusContainerLayout).addView(statusView)

        val imageView = view.findViewById<ImageView>(R.id.dynamicFieldImageView)
        imageView.setImageResource(imageResource)
        // Success tint is only a starting colour; the first updateContent in bind replaces it.
        imageView.imageTintList = context.resources.getColorStateList(R.color.dynamic_field_color_success, null)

        // Runs before this.view is set, so subclasses must use the parameter rather than the view
        // property.
        initExtras(view)

        this.view = view
    }

    private fun updateContent(view: View, status: Status) {
        // The clear link is enabled only while the pending value is non-empty.
        setClearEnabled(!TextUtils.isEmpty(fieldRecord.fieldValue.value))
        setClearText(clearLabel)
        onUpdateContent(view, status)
    }

    /**
     * Status is set first, then the row content, then the error panel, which reads the same
     * status.
     */
    private fun updateView(view: View, status: Status, message: String) {
        setStatus(status)
        updateContent(view, status)
        showError(view, status, message)
    }

    internal fun handleResult(view: View, dataResource: Resource<String>) {
        // Data is stored even on failure so presentedFailedValue can show what was attempted.
        fieldRecord.fieldValue.value = dataResource.data
        when (dataResource.status) {
            Resource.Status.SUCCESS, Resource.Status.INVALID -> {
                // Only SUCCESS and INVALID commit the pending value; after this hasValue returns
                // false.
                fieldRecord.value = fieldRecord.fieldValue.value
                updateContent(view, Status.Progress)

                // When isMandatory() is true, onChangedAction is not called; for example clearing
                // such a field with an empty success ends in the Mandatory status, with an error
                // message and no try-again link.
                if (isMandatory()) {
                    updateView(view, Status.Mandatory, getStr(R.string.fieldIsMandatory))
                } else {
                    setStatus(Status.Progress)
                    // Each call adds another observer to the LiveData returned for this record.
                    onChangedAction(fieldRecord).observe(viewLifecycleOwner) {
                        updateView(
                            view,
                            if (it == Status.Success && dataResource.status == Resource.Status.INVALID) Status.Invalid else it,
                            getStr(R.string.fieldUploadFailed)
                        )
                    }
                }
            }

            else -> {
                // ABORT maps to Abort and every other status to Fail, with the resource message
                // falling back to the upload-failed string.
                updateView(
                    view,
                    when (dataResource.status) {
                        Resource.Status.ABORT -> Status.Abort
                        else -> Status.Fail
                    },
                    dataResource.message ?: getStr(R.string.fieldUploadFailed)
                )
            }
        }
    }

    private fun clearActionInit(view: View) {
        val clearDynamicFieldContainer = clearView.findViewById<TextView>(R.id.dynamicFieldClearTextView)
        // Clearing is treated as a successful action with empty data, bracketed by the onPreClear
        // and onPostClear hooks.
        clearDynamicFieldContainer.setOnClickListener {
            onFocusLiveData.value = fieldRecord

            onPreClear(view)

            handleResult(view, Resource.success(""))

            onPostClear(view)
        }
    }

    internal open fun onPreClear(view: View) {
    }

    internal open fun onPostClear(view: View) {
    }

    private fun execute(view: View) {
        // Every execution adds a new observer to the LiveData doAction returns.
        doAction(view).observe(viewLifecycleOwner) {
            handleResult(view, it)
        }
    }

    private fun handleFocusLiveData(view: View) {
        onFocusLiveData.observe(viewLifecycleOwner) {
            // Rows are matched by record id, so only the focused field shows the activated state.
            val activated = it.id == fieldRecord.id
            view.findViewById<LinearLayout>(R.id.dynamicFieldContainer).isActivated = activated
            view.findViewById<TextView>(R.id.dynamicFieldValueTextView).isActivated = activated
            view.findViewById<ImageView>(R.id.dynamicFieldImageView).isActivated = activated
        }
    }

    private fun handleOnClick(view: View) {
        view.findViewById<LinearLayout>(R.id.dynamicFieldContainer).setOnClickListener {
            onFocusLiveData.value = fieldRecord
            execute(view)
        }

        view.findViewById<ImageView>(R.id.dynamicFieldImageView).setOnClickListener {
            onFocusLiveData.value = fieldRecord
            execute(view)
        }

        view.findViewById<TextView>(R.id.dynamicFieldValueTextView).setOnClickListener {
            onFocusLiveData.value = fieldRecord
            execute(view)
        }
    }

    private fun initFocus(view: View) {
        // Gaining focus by other means than a tap also marks this field as focused; losing focus
        // changes nothing.
        view.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                onFocusLiveData.value = fieldRecord
            }
        }
    }

    private fun initViews(view: View) {
        val dynamicFieldTitleTextView = view.findViewById<TextView>(R.id.dynamicFieldTitleTextView)
        // TextUtils.isEmpty treats null as empty, so a null or empty title hides the title view.
        if (!TextUtils.isEmpty(fieldRecord.title)) {
            dynamicFieldTitleTextView.text = fieldRecord.title
            dynamicFieldTitleTextView.visibility = View.VISIBLE
        } else {
            dynamicFieldTitleTextView.visibility = View.GONE
        }
    }

    /**
     * Shown for non-failure statuses; defaults to the committed value.
     */
    open val presentedSuccessValue: String?
        get() = fieldRecord.value

    open val presentedSuccessSecondValue: String?
        get() = null

    /**
     * Shown for failure statuses; defaults to the pending value, which may not have been
     * committed.
     */
    open val presentedFailedValue: String?
        get() = fieldRecord.fieldValue.value

    open val presentedFailedSecondValue: String?
        get() = null

    open fun onUpdateContent(view: View, status: Status) {
        val imageView = view.findViewById<ImageView>(R.id.dynamicFieldImageView)
        val textView = view.findViewById<TextView>(R.id.dynamicFieldValueTextView)
        val textSecondView = view.findViewById<TextView>(R.id.dynamicFieldSecondValueTextView)
        val container = view.findViewById<LinearLayout>(R.id.dynamicFieldContainer)

        when (status) {
            // In this branch showAccepted depends on the pending value; for example Fail with
            // pending "abc" shows presentedFailedValue in normal type with fail colours, while
            // Fail with an empty value shows actionLabel in bold with the always-fail colours.
            Status.Fail, Status.Invalid, Status.Abort, Status.Mandatory -> {
                // An aborted field keeps showing its value even when it is empty
                val showAccepted = !TextUtils.isEmpty(fieldRecord.fieldValue.value) || status == Status.Abort

                textView.text = if (showAccepted) presentedFailedValue else actionLabel
                textView.typeface = if (showAccepted) Typeface.DEFAULT else Typeface.DEFAULT_BOLD

                val colorStateList = textView.context.resources.getColorStateList(
                    if (showAccepted) R.color.dynamic_field_color_fail else R.color.dynamic_field_color_always_fail,
                    null
                )
                imageView.imageTintList = colorStateList
                textView.setTextColor(colorStateList)
                container.setBackgroundResource(
                    if (showAccepted) R.drawable.dynamic_field_background_fail
                    else R.drawable.dynamic_field_background_always_fail
                )

                val contentSecondValue = presentedFailedSecondValue
                if (contentSecondValue != null) {
                    textSecondView.text = contentSecondValue
                    textSecondView.setTextColor(colorStateList)
                    textSecondView.visibility = View.VISIBLE
                } else {
                    textSecondView.visibility = View.GONE
                }
            }

            else -> {
                // None, Progress and Success use the committed value instead, so an accepted but
                // empty field shows actionLabel in bold.
                val showAccepted = !TextUtils.isEmpty(fieldRecord.value) || status == Status.Abort

                textView.text = if (showAccepted) presentedSuccessValue else actionLabel
                textView.typeface = if (showAccepted) Typeface.DEFAULT else Typeface.DEFAULT_BOLD

                val colorStateList = textView.context.resources.getColorStateList(
                    if (showAccepted) R.color.dynamic_field_color_success else R.color.dynamic_field_color_always_success,
                    null
                )
                imageView.imageTintList = colorStateList
                textView.setTextColor(colorStateList)
                container.setBackgroundResource(
                    if (showAccepted) R.drawable.dynamic_field_background_success
                    else R.drawable.dynamic_field_background_always_success
                )

                val contentSecondValue = presentedSuccessSecondValue
                if (contentSecondValue != null) {
                    textSecondView.text = contentSecondValue
                    textSecondView.setTextColor(colorStateList)
                    textSecondView.visibility = View.VISIBLE
                } else {
                    textSecondView.visibility = View.GONE
                }
            }
        }
    }

    private fun showError(view: View, status: Status, message: String) {
        // The safe call skips the whole panel when the layout has no error container.
        view.findViewById<LinearLayout>(R.id.dynamicFieldErrorContainer)?.let { dynamicFieldErrorContainer ->
            dynamicFieldErrorContainer.visibility = when (status) {
                // Invalid is left out, so an invalid but accepted value shows no error panel.
                Status.Fail, Status.Abort, Status.Mandatory -> View.VISIBLE
                else -> View.GONE
            }

            val errorView = dynamicFieldErrorContainer.findViewById<TextView>(R.id.dynamicFieldErrorTextView)
            errorView.text = message

            val tryAgainView = dynamicFieldErrorContainer.findViewById<TextView>(R.id.dynamicFieldTryAgainTextView)
            tryAgainView.visibility = when (status) {
                // Abort and Mandatory show the message without the try-again link.
                Status.Abort, Status.Mandatory -> View.GONE
                else -> View.VISIBLE
            }
            tryAgainView.text = getStr(R.string.fieldUploadAgain)
            tryAgainView.setOnClickListener {
                onFocusLiveData.value = fieldRecord

                // Progress is shown before the retry's LiveData emits; its result then goes
                // through handleResult like a normal action.
                setStatus(Status.Progress)

                onTryAgain(view).observe(viewLifecycleOwner) {
                    handleResult(view, it)
                }
            }
        }
    }

    internal open fun initExtras(view: View) {
    }

    /**
     * By default a retry resends the pending value as a success, so handleResult calls
     * onChangedAction again with the same value.
     */
    open fun onTryAgain(it: View): LiveData<Resource<String>> {
        return liveData {
            emit(Resource.success(fieldRecord.fieldValue.value ?: ""))
        }
    }

    override fun bind() {
        // The pending value starts equal to the committed one, so hasValue is false right after
        // binding.
        fieldRecord.fieldValue.id = fieldRecord.id
        fieldRecord.fieldValue.value = fieldRecord.value

        initViews(view)
        // A record with no lastStatus is drawn as None.
        updateContent(
            view,
            fieldRecord.lastStatus ?: Status.None
        )
        clearActionInit(view)
        handleFocusLiveData(view)
        handleOnClick(view)
        initFocus(view)
        postInit(view)
    }

    /**
     * True while the pending value differs from the committed one, for example after a failed
     * action that returned "x" while the committed value is "y".
     */
    override fun hasValue(): Boolean {
        return fieldRecord.value != fieldRecord.fieldValue.value
    }

    /**
     * Runs last in bind, after all listeners and the initial content are set up.
     */
    internal open fun postInit(view: View) {
    }
}
