/*
 * Base for one field of a dynamically built form: it inflates shared clear, status and
 * mandatory-marker views and leaves the main view and its binding to subclasses. doBind stores the
 * record, wires touch listeners that report the record to onFocusLiveData, builds a progress bar,
 * runs the subclass bind, then renders the error text and the status. setStatus maps each Status
 * to an icon, a switcher child, a marker colour and an enabled state, and writes it back to
 * fieldRecord.lastStatus. fieldRecord, statusImageView and progressBar are lateinit and set during
 * doBind, so setStatus, isMandatory and the progress calls need doBind first.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher
import strings.ResourceStrings

/**
 * Subclasses supply view, bind and hasValue; view is read after bind returns, by bindErrorMessage
 * and setStatus, so it must exist by then.
 */
abstract class AbstractDynamicFieldView(
  internal val context: Context,
  val parent: ViewGroup,
  internal val viewLifecycleOwner: LifecycleOwner,
  internal val onFocusLiveData: MutableLiveData<FieldRecord>,
  internal val onChangedAction: (FieldRecord) -> LiveData<Status>,
  internal val resultLauncher: DynamicFormActivityResultLauncher,
) {

  companion object {
    /**
     * Blank TextViews used as fixed-size gaps between field views, sized from dimension resources.
     */
    fun getVerticalSpacerView(context: Context): TextView {
      return TextView(context).apply {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setHeight(context.resources.getDimensionPixelSize(R.dimen.formDynamicFieldSpacing))
      }
    }

    fun getVerticalNewLineView(context: Context): TextView {
      return TextView(context).apply {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setHeight(context.resources.getDimensionPixelSize(R.dimen.vertical_new_line))
      }
    }

    fun getHorizontalSpacerView(context: Context): TextView {
      return TextView(context).apply {
        setWidth(context.resources.getDimensionPixelSize(R.dimen.horizontal_spacer))
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
      }
    }
  }

  private lateinit var statusImageView: ImageView
  /**
   * Inflated with parent only for layout params (attachToRoot false), so these views start
   * unattached and the caller adds them.
   */
  internal val clearView: View =
    LayoutInflater.from(context).inflate(R.layout.dynamic_field_clear, parent, false)
  internal val statusView: ViewSwitcher =
    LayoutInflater.from(context).inflate(R.layout.dynamic_field_status, parent, false) as ViewSwitcher
  private lateinit var progressBar: ProgressBar

  internal val mandatoryView: TextView =
    LayoutInflater.from(context).inflate(R.layout.dynamic_field_mandatory, parent, false) as TextView

  internal lateinit var fieldRecord: FieldRecord

  @SuppressLint("ClickableViewAccessibility")
  private fun bindDoClear() {
    clearView.findViewById<TextView>(R.id.dynamicFieldClearTextView).setTextColor(
      context.resources.getColorStateList(
        R.color.dropdown_clear_tint,
        null
      )
    )

    // Returning false leaves the touch unconsumed, so normal click handling still runs and the
    // listener only reports focus.
    clearView.setOnTouchListener { _, _ ->
      onFocusLiveData.value = fieldRecord
      false
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  private fun bindMandatory() {
    // isMobileRequired is nullable, so null counts as not required; INVISIBLE rather than GONE
    // keeps the marker's space in the layout.
    mandatoryView.visibility =
      if (fieldRecord.isMandatoryPresented && fieldRecord.isMobileRequired == true) {
        View.VISIBLE
      } else {
        View.INVISIBLE
      }

    mandatoryView.setOnTouchListener { _, _ ->
      onFocusLiveData.value = fieldRecord
      false
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  private fun bindStatus() {
    statusImageView = statusView.findViewById(R.id.statusImageView)

    statusView.setOnTouchListener { _, _ ->
      onFocusLiveData.value = fieldRecord
      false
    }
  }

  private fun bindProgressBar() {
    // A new indeterminate bar is created on every doBind and stays hidden until startProgress.
    progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleLarge).apply {
      isIndeterminate = true
      visibility = View.INVISIBLE
    }
  }

  /**
   * True only for a required, shown field whose value is null or empty; a value of a single space
   * is not empty, so it returns false.
   */
  internal fun isMandatory() =
    fieldRecord.isMandatoryPresented &&
        fieldRecord.isMobileRequired == true &&
        TextUtils.isEmpty(fieldRecord.value)

  private fun bindErrorMessage() {
    // Any other status, including null, falls to the else branch, and the container is then
    // hidden.
    val errorText = when (fieldRecord.lastStatus) {
      Status.Fail -> R.string.fieldUploadFailed
      Status.Mandatory -> R.string.fieldIsMandatory
      else -> R.string.empty
    }

    // The safe call skips this whole step when the subclass view has no error container.
    view.findViewById<LinearLayout>(R.id.dynamicFieldErrorContainer)?.let { errorContainer ->
      errorContainer.visibility =
        if (fieldRecord.lastStatus == Status.Fail || fieldRecord.lastStatus == Status.Mandatory) {
          View.VISIBLE
        } else {
          View.GONE
        }

      errorContainer.findViewById<TextView>(R.id.dynamicFieldErrorTextView).text =
        getStr(errorText)

      // Since the container shows only for Fail or Mandatory, the retry text is in effect visible
      // only on Fail.
      errorContainer.findViewById<TextView>(R.id.dynamicFieldTryAgainTextView).apply {
        visibility =
          if (fieldRecord.lastStatus == Status.Mandatory) {
            View.INVISIBLE
          } else {
            View.VISIBLE
          }
        text = ResourceStrings.getString(context, R.string.fieldUploadAgain)
      }
    }
  }

  fun doBind(fieldRecord: FieldRecord) {
    this.fieldRecord = fieldRecord

    bindDoClear()
    bindMandatory()
    bindStatus()
    bindProgressBar()
    bind()
    bindErrorMessage()

    // A record with no last status is shown as None.
    setStatus(fieldRecord.lastStatus ?: Status.None)
  }

  internal fun setClearText(clearText: String) {
    clearView.findViewById<TextView>(R.id.dynamicFieldClearTextView).text = clearText
  }

  internal fun setClearEnabled(isEnabled: Boolean) {
    clearView.findViewById<TextView>(R.id.dynamicFieldClearTextView).isEnabled = isEnabled
  }

  internal fun getStr(stringRes: Int): String {
    return ResourceStrings.getString(context, stringRes)
  }

  protected fun getTitle(title: String): CharSequence {
    return title
      .replace("[^\\x00-\\x7F]", "")
      .replace("[\\p{Cntrl}&&[^\r\n\t]]".toRegex(), "")
      .replace("\\p{C}", "")
      .replace("(END)", "")
      .replace("  ", " ").trim()
  }

  abstract fun bind()

  abstract val view: View

  abstract fun hasValue(): Boolean

  enum class Status {
    None,
    Progress,
    Pending,
    Success,
    Fail,
    Invalid,
    Abort,
    Mandatory
  }

  /**
   * Overridable hook with a no-op default.
   */
  open fun onStatus(status: Status) {

  }

  /**
   * Disables the field and shows progressBar; stopProgress reverses both.
   */
  internal fun startProgress() {
    view.apply {
      isEnabled = false
      isClickable = false
    }
    progressBar.visibility = View.VISIBLE
  }

  internal fun stopProgress() {
    view.apply {
      isEnabled = true
      isClickable = true
    }
    progressBar.visibility = View.INVISIBLE
  }

  fun setStatus(status: Status) {
    // Exhaustive over Status; mandatoryView colour changes only for the failure and success
    // groups, so None, Progress and Pending keep the previous colour.
    when (status) {
      Status.Fail, Status.Abort, Status.Mandatory -> {
        statusImageView.setImageResource(R.drawable.ic_validation)
        mandatoryView.setTextColor(context.getColor(R.color.light_red))
        statusView.displayedChild = 0
        view.apply {
          isEnabled = true
          isClickable = true
        }
      }
      Status.None -> {
        statusImageView.setImageDrawable(null)
        statusView.displayedChild = 0
        view.apply {
          isEnabled = true
          isClickable = true
        }
      }
      // Progress shows switcher child 1 instead of the icon and disables the field until another
      // status re-enables it.
      Status.Progress -> {
        view.apply {
          isEnabled = false
          isClickable = false
        }
        statusImageView.setImageDrawable(null)
        statusView.displayedChild = 1
      }
      Status.Success, Status.Invalid -> {
        statusImageView.setImageResource(R.drawable.ic_check_green_24dp)
        mandatoryView.setTextColor(context.getColor(R.color.tealish))
        statusView.displayedChild = 0
        view.apply {
          isEnabled = true
          isClickable = true
        }
      }
      Status.Pending -> {
        statusImageView.setImageResource(R.drawable.updates)
        statusView.displayedChild = 0
        view.apply {
          isEnabled = true
          isClickable = true
        }
      }
    }
    // Stored so the next doBind restores this status; the error text itself is only refreshed by
    // doBind, not here.
    fieldRecord.lastStatus = status
  }
}
