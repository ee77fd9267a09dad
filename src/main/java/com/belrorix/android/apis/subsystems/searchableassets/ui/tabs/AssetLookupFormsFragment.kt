/*
 * Shows an editable dynamic form for one asset lookup item by filling in the data hooks of
 * DynamicFormFragment. Form keys come from saved state or, failing that, from the AssetsViewModel
 * shared with the parent fragment, looked up by the item in the arguments. When the base class
 * reports the keys complete they are kept in formKeys, and each later field change is saved
 * through the view model with them and mapped to a success or fail status. A load error opens a
 * dialog whose only button returns to the dashboard.
 */
package com.belrorix.android.apis.subsystems.searchableassets.ui.tabs

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.model.FormKeys
import com.belrorix.android.apis.features.dynamic.presentation.fields.AbstractDynamicFieldView
import com.belrorix.android.apis.features.dynamic.ui.DynamicFormFragment
import com.belrorix.android.apis.subsystems.searchableassets.presentation.AssetsViewModel
import com.belrorix.android.apis.subsystems.searchableassets.ui.AssetLookupArguments
import com.belrorix.android.apis.ui.screens.navigators.Navigators
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import com.belrorix.android.apis.utils.resource.Resource
import strings.localizedString

class AssetLookupFormsFragment: DynamicFormFragment(), AssetLookupArguments {
  private var formKeys: FormKeys? = null
  /**
   * Scoped to the parent fragment, so this tab shares one AssetsViewModel with the parent and its
   * other children; requireParentFragment throws if the fragment is not nested.
   */
  private val viewModel: AssetsViewModel by viewModels(ownerProducer = { requireParentFragment() })

  override fun setupErrorView(
    resource: Resource<*>
  ) {
    AlertDialog.Builder(requireContext())
      .setTitle(R.string.error)
      .setMessage(localizedString(R.string.formLoadingError) + " :" + resource.message)
      .setNeutralButton(localizedString(R.string.close)) { dialog, which -> showMessageField(dialog, which) }
      .create().show()
  }

  override fun getErrorMsg(rootCause: String?): String? = "Show asset error: $rootCause"

  override fun getFormKeys(savedInstanceState: Bundle?): LiveData<FormKeys?> {
    val assetItem = getAssetLookupItem(arguments, savedInstanceState)
    return viewModel.formKeysById(assetItem)
  }

  /**
   * Returns null when the bundle is null, the "formKeys" entry is missing, or it is not a
   * FormKeys.
   */
  override fun hasFormKeys(savedInstanceState: Bundle?): FormKeys? =
    (savedInstanceState?.getSerializable("formKeys") as? FormKeys)

  override fun populateFieldRecords(fieldRecords: MutableList<FieldRecord>) {
    // Changes the records in place, so the base class sees isMandatoryPresented cleared on every
    // record it passed in.
    fieldRecords.forEach { it.isMandatoryPresented = false }
  }

  override fun getFromFields(formKeys: FormKeys): LiveData<Resource<List<FieldRecord>>> =
    viewModel.getFromFields(formKeys)

  override fun onFormKeysComplete(formKeys: FormKeys?) {
    this.formKeys = formKeys
  }

  override fun getHandleImageLoadInProgressMessage() = DynamicFormFragment.HandleImageLoadInProgressMessage(
    R.string.leaveFormWhileLoadingTitle,
    R.string.leaveFormWhileLoadingBody,
    R.string.leaveFormWhileLoadingLeave,
    R.string.leaveFormWhileLoadingStay
  )

  override fun handleRecordChanged(fieldRecord: FieldRecord): LiveData<AbstractDynamicFieldView.Status> {
    // Uses the keys stored by onFormKeysComplete, so a change reported before that call is saved
    // with null keys.
    val result = viewModel.saveFieldRecord(formKeys, fieldRecord)
    return result.map { it.toFieldStatus() }
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, so the keyboard stays hidden each time the form comes back to the
    // foreground.
    requireActivity().window.setSoftInputMode(
      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
    )
  }

  companion object {
    /**
     * Only SUCCESS maps to Success; every other status, including any in-progress one, maps to
     * Fail.
     */
    private fun Resource<*>.toFieldStatus(): AbstractDynamicFieldView.Status =
      when (status) {
        Resource.Status.SUCCESS -> AbstractDynamicFieldView.Status.Success
        else -> AbstractDynamicFieldView.Status.Fail
      }

    // Closes the error dialog and returns to the dashboard.
    private fun AssetLookupFormsFragment.showMessageField(d: DialogInterface, w: Int) {
      d.dismiss()

      // The cast throws if the fragment has no activity or it is not an AppCompatActivity.
      Navigators(activity as AppCompatActivity) { _, _, _ -> }
        .goToScreen(ScreenNames.DASHBOARD)
    }
  }
}
