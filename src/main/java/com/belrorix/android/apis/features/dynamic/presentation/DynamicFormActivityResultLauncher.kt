/*
 * Keeps the form's shared references (fragment managers, lifecycle owner, rules helper and field
 * records) and routes activity results, permission results and camera Uris back to callers. The
 * three launchers are registered when the object is built, so AndroidX requires building it before
 * the caller reaches STARTED. Each launch overload first stores its callback and then launches,
 * and the registered lambda passes the result to whatever callback is stored when it arrives.
 * Every lateinit property must be set before the method that reads it is called. For the camera,
 * openCamera queues a Callback and shows CameraFragment, and notifyCallback hands a Uri to every
 * queued callback.
 */
package com.belrorix.android.apis.features.dynamic.presentation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.fields.AbstractDynamicFieldView
import com.belrorix.android.apis.features.dynamic.ui.DynamicFormRulesHelper
import com.belrorix.android.camera.fragments.CameraFragment

class DynamicFormActivityResultLauncher(val fragment: ActivityResultCaller) {
    lateinit var dynamicFormRulesHelper: DynamicFormRulesHelper

    /**
     * Only one callback of each kind is held, so a launch made before an earlier result returns
     * replaces the earlier callback.
     */
    private var action: ((ActivityResult) -> Unit)? = null
    private var permissionAction: ((Boolean) -> Unit)? = null
    private var multiplePermissionAction: ((Map<String, Boolean>) -> Unit)? = null

    lateinit var activity: Activity

    private lateinit var fieldRecords: MutableList<FieldRecord>

    lateinit var supportFragmentManager: FragmentManager

    lateinit var parentFragmentManager: FragmentManager
    lateinit var childFragmentManager: FragmentManager
    lateinit var viewLifecycleOwner: LifecycleOwner

    fun getFieldRecords(): MutableList<FieldRecord> {
        return fieldRecords
    }

    fun setFieldRecords(fieldRecords: MutableList<FieldRecord>) {
        this.fieldRecords = fieldRecords
    }

    /**
     * Returns the first record with a matching id, or null if none matches; the list must already
     * have been set through setFieldRecords.
     */
    fun getFieldRecord(id: Int): FieldRecord? {
        return fieldRecords.find { it.id == id }
    }

    /**
     * Each call adds one more observer, bound to viewLifecycleOwner so it is removed when the view
     * is destroyed. Each status is stored on the record and sent to the adapter as a payload,
     * which updates only that row's status instead of rebinding it.
     */
    fun invoke(fieldRecord: FieldRecord, onChangedAction: (FieldRecord) -> LiveData<AbstractDynamicFieldView.Status>) {
        val liveData = onChangedAction.invoke(fieldRecord)
        liveData.observe(viewLifecycleOwner) { status ->
            fieldRecord.lastStatus = status
            val index = dynamicFormRulesHelper.adapterFieldRecords.indexOf(fieldRecord)
            // indexOf returns -1 when the record is not in the adapter's list, and then no row is
            // notified.
            if (index > -1) {
                dynamicFormRulesHelper.adapter.notifyItemChanged(index, status)
            }
        }
    }

    /**
     * If no action has been stored, the result is dropped.
     */
    val resultLauncher: ActivityResultLauncher<Intent> = fragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        action?.invoke(result)
    }

    private val requestSinglePermissionLauncherForItem: ActivityResultLauncher<String> = fragment.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { success ->
        permissionAction?.invoke(success)
    }

    private val requestMultiplePermissionLauncher: ActivityResultLauncher<Array<String>> =
        fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            multiplePermissionAction?.invoke(results)
        }

    fun launch(action: (ActivityResult) -> Unit, intent: Intent) {
        this.action = action
        resultLauncher.launch(intent)
    }

    fun launch(permissionAction: (Boolean) -> Unit, permission: String) {
        this.permissionAction = permissionAction
        requestSinglePermissionLauncherForItem.launch(permission)
    }

    /**
     * Passing null stores no callback, so the permission results are dropped.
     */
    fun launch(multiplePermissionAction: ((Map<String, Boolean>) -> Unit)?, permissions: Array<String>) {
        this.multiplePermissionAction = multiplePermissionAction
        requestMultiplePermissionLauncher.launch(permissions)
    }

    interface Callback {
        val key: String
        fun onReturn(uri: Uri)
    }

    /**
     * Delivers in the order the callbacks were added and then empties the queue, so each callback
     * runs at most once; with nothing queued it does nothing.
     */
    fun notifyCallback(uri: Uri) {
        callbacks.forEach { it.onReturn(uri) }
        callbacks.clear()
    }

    private val callbacks = ArrayList<Callback>()

    /**
     * The activity must be an AppCompatActivity, or the cast throws. When restoring state and a
     * CameraFragment with this tag still exists in the child manager, it is reused and only the
     * start signal is sent, which avoids adding a second camera fragment.
     */
    fun openCamera(callback: Callback, savedInstanceState: Bundle? = null) {
        callbacks.add(callback)
        (activity as AppCompatActivity).supportActionBar?.hide()

        // check if fragment is already added, if so use it.
        if (savedInstanceState != null) {
            val fragment = childFragmentManager.findFragmentByTag("cameraFragment")
            if (fragment is CameraFragment) {
                // The bundle reaches whichever listener on parentFragmentManager is registered for
                // the "cameraResults" key.
                parentFragmentManager.setFragmentResult("cameraResults", bundleOf("startCamera" to true))
                return
            }
        }

        val cameraFragment = CameraFragment()
        val args = Bundle()
        args.putBoolean("isFragment", true)
        cameraFragment.arguments = args
        // Adding to the back stack lets a back press pop the camera fragment and return to the
        // form.
        childFragmentManager.beginTransaction().add(R.id.cameraFragmentContainerLayout, cameraFragment, "cameraFragment")
            .addToBackStack("cameraFragment").commit()
        parentFragmentManager.setFragmentResult("cameraResults", bundleOf("startCamera" to true))
    }
}
