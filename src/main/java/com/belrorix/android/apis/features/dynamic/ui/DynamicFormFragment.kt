/*
 * Shows a server-defined form as a list of editable fields, leaving subclasses to supply the form
 * keys, the field records, the error display and the dialog texts. After a 500 ms delay in
 * onViewCreated, the keys come either directly from hasFormKeys or by observing getFormKeys.
 * setupView then observes getFromFields, and on success onResult passes the records to the result
 * launcher and to buildUI. buildUI wires a DynamicFormRulesHelper, the RecyclerView adapter and a
 * DynamicFormNavigator, then crossfades from progress to content. Each field edit comes back
 * through onRecordChanged, which relies on buildUI having already set the helper and navigator.
 * Back presses close a visible camera child fragment, warn while a field is still in Progress, or
 * run backAction.
 */
package com.belrorix.android.apis.features.dynamic.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.model.FieldRecords
import com.belrorix.android.apis.features.dynamic.model.FormKeys
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormRecyclerViewAdapter
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormViewModel
import com.belrorix.android.apis.features.dynamic.presentation.fields.AbstractDynamicFieldView
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.resource.Resource
import app.databinding.DynamicFormBinding
import strings.ResourceStrings
import java.util.ArrayList

/**
 * Owns the lifecycle and UI wiring, while subclasses implement the abstract hooks that fetch data
 * and report errors.
 */
abstract class DynamicFormFragment : CustomArgsFragment(), org.koin.core.component.KoinComponent {

    companion object Companion {
        const val LOG_TAG = "DynamicFormFragment"
        /**
         * Key under which onSaveInstanceState stores the current form keys as a Serializable.
         */
        const val ARG_FORM_KEYS = "formKeys"
        const val IS_REPORTER = "isReporter"
        /**
         * Key under which onSaveInstanceState stores the field records as JSON, written only when
         * the launcher holds at least one record.
         */
        const val RECORDS_PROP = "RECORDS"
        /**
         * Tag that onBackPressed looks up in childFragmentManager to decide whether a back press
         * should close the camera.
         */
        const val CAMERA_FRAGMENT_TAG = "cameraFragment"
    }

    // This property is only valid between onCreateView and
    // onDestroyView.
    private var _binding: DynamicFormBinding? = null

    // Non-null accessor for _binding.
    private val binding get() = _binding!!

    /**
     * Assigned only in buildUI, so onRecordChanged throws if a field change arrives before the
     * fields have loaded.
     */
    private lateinit var dynamicFormNavigator: DynamicFormNavigator
    /**
     * Also assigned only in buildUI, which is why isLoadInProgress checks isInitialized before
     * reading it.
     */
    private lateinit var dynamicFormRulesHelper: DynamicFormRulesHelper

    /**
     * Last non-null keys passed to setupView, kept so onSaveInstanceState can persist them.
     */
    private var formKeys: FormKeys? = null

    /**
     * Scoped to this fragment and shared with the adapter and navigator through
     * generalFocusLiveData and the close state.
     */
    private val viewModel: DynamicFormViewModel by viewModels()

    // Main-thread handler for the delayed view setup.
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Used only when hasFormKeys returns null; every emission re-runs setupView, and a null
     * emission shows the no-keys error.
     */
    abstract fun getFormKeys(savedInstanceState: Bundle?): LiveData<FormKeys?>

    /**
     * Observed in setupView: LOADING calls loading(), SUCCESS goes to onResult and ERROR goes to
     * setupErrorView and error().
     */
    abstract fun getFromFields(formKeys: FormKeys): LiveData<Resource<List<FieldRecord>>>

    /**
     * Synchronous shortcut: a non-null result skips getFormKeys entirely.
     */
    abstract fun hasFormKeys(savedInstanceState: Bundle?): FormKeys?

    abstract fun populateFieldRecords(fieldRecords: MutableList<FieldRecord>)

    /**
     * Last step of onRecordChanged, run after the rules helper and the navigator have been
     * updated, and its LiveData is returned to the adapter.
     */
    abstract fun handleRecordChanged(fieldRecord: FieldRecord): LiveData<AbstractDynamicFieldView.Status>

    /**
     * Receives every error in this class: a missing camera URI, missing keys, an ERROR status and
     * any exception thrown while building the UI.
     */
    abstract fun setupErrorView(resource: Resource<*>)

    /**
     * Runs before the fields are requested, so subclasses see the keys before any record arrives.
     */
    abstract fun onFormKeysComplete(formKeys: FormKeys?)

    abstract fun getErrorMsg(rootCause: String?): String?

    abstract fun getHandleImageLoadInProgressMessage(): HandleImageLoadInProgressMessage

    /**
     * Inflates the binding and keeps the keyboard hidden, then registers a camera result listener
     * bound to the view lifecycle, so it is removed when the view is destroyed.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        _binding = DynamicFormBinding.inflate(inflater, container, false)
        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
        // The listener sits on the activity's fragment manager, so camera results posted at
        // activity level reach this fragment.
        requireActivity().supportFragmentManager
            .setFragmentResultListener(
                "cameraResults",
                viewLifecycleOwner
            ) { _: String, bundle: Bundle ->
                val uri =
                    bundle.getParcelable<Uri>("cameraResultUri")
                // With a URI, the portrait lock and the action bar are restored and
                // "cameraResults" is told not to start the camera before the image goes to the
                // launcher.
                if (uri != null) {
                    requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    (activity as AppCompatActivity).supportActionBar?.show()
                    parentFragmentManager.setFragmentResult(
                        "cameraResults",
                        bundleOf("startCamera" to false)
                    )
                    // The launcher needs the field records from onResult and the wiring from
                    // buildUI to route the URI to a field.
                    dynamicFormActivityResultLauncher.notifyCallback(uri)
                } else {
                    // A result without a URI is shown as an error, and nothing is passed to the
                    // launcher.
                    setupErrorView(
                        Resource.error(
                            "No URI result",
                            "No URI result"
                        )
                    )
                }
            }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup is delayed by 500 ms, and onDestroyView removes the pending runnable so it never
        // runs after the view is gone.
        handler.postDelayed({
            val keys = this.hasFormKeys(savedInstanceState)
            if (keys != null) {
                setupView(keys)
            } else if (_binding != null) {
                // Checking _binding first avoids reading viewLifecycleOwner once the view no
                // longer exists.
                val formKeys = this.getFormKeys(savedInstanceState)
                formKeys.observe(
                    viewLifecycleOwner
                ) { keys: FormKeys? -> setupView(keys) }
            }
        }, 500)
    }

    /**
     * Kept as a field so that one function reference is passed to the adapter and every field
     * calls onRecordChanged.
     */
    private val onChangedAction: (FieldRecord) -> LiveData<AbstractDynamicFieldView.Status> = ::onRecordChanged

    /**
     * Non-null keys start the field observation, while null keys only report an error and leave
     * the form empty.
     */
    fun setupView(_formKeys: FormKeys?) {
        if (_formKeys != null) {
            formKeys = _formKeys
            onFormKeysComplete(formKeys)

            // Each call adds a new observer to whatever getFromFields returns, so repeated key
            // emissions each add an observer.
            val fields = getFromFields(_formKeys)
            fields.observe(
                this.viewLifecycleOwner
            ) { fieldsResource: Resource<List<FieldRecord>> ->
                when (fieldsResource.status) {
                    Resource.Status.LOADING -> {
                        loading()
                        loading()
                    }
                    // onResult checks the status again, which lets subclasses that override it
                    // handle all three states.
                    Resource.Status.SUCCESS -> onResult(fieldsResource)
                    Resource.Status.ERROR -> {
                        (setupErrorView(fieldsResource))
                        error(fieldsResource.message)
                    }
                    else -> {}
                }
            }
        } else {
            setupErrorView(
                Resource.error<Any?>(
                    "No form keys, cannot retrieve the form",
                    ""
                )
            )
        }
    }

    /**
     * Created with the fragment. onAttach later gives it the activity and fragment managers, and
     * buildUI gives it the lifecycle owner and rules helper.
     */
    private val dynamicFormActivityResultLauncher = DynamicFormActivityResultLauncher(this)

    open fun onResult(fieldRecords: Resource<List<FieldRecord>>) {
        when (fieldRecords.status) {
            Resource.Status.LOADING -> {
                // While loading, the view model is told to disable closing the form.
                viewModel.setCloseDisabled()
                loading()
            }
            Resource.Status.SUCCESS -> try {
                // The launcher and the UI get separate list copies, so records that
                // populateFieldRecords adds or removes in buildUI do not change the launcher's
                // list.
                dynamicFormActivityResultLauncher.setFieldRecords(fieldRecords.data.toMutableList())
                buildUI(ArrayList(fieldRecords.data))
                success()
            } catch (t: Throwable) {
                FirebaseCrashlytics.getInstance()
                    .log("Error: DynamicFormFragment.onResult(): failed to recover state")
                FirebaseCrashlytics.getInstance().recordException(t)
                t.printStackTrace()
                (setupErrorView(
                    Resource.error<Any>(t.message ?: "Undefined error", "")
                ))
                error(t.message)
            }
            Resource.Status.ERROR -> {
                (setupErrorView(fieldRecords))
                error(fieldRecords.message)
            }
            else -> {}
        }
    }

    /**
     * The error(), loading() and success() hooks do nothing here and exist for subclasses to
     * override.
     */
    open fun error(message: String?) {
        // no-op
    }

    open fun loading() {
        // no-op
    }

    open fun success() {
        // no-op
    }

    /**
     * The order matters: records are populated, the helper is built, the adapter and navigator are
     * wired, and only then is the content faded in.
     */
    private fun buildUI(fieldRecords: ArrayList<FieldRecord>) {
        // Runs first so the subclass can edit the list before DynamicFormRulesHelper reads it.
        populateFieldRecords(fieldRecords)

        val isArg = this.arguments
        // Defaults to false when there are no arguments or the flag is absent.
        val isReporter = isArg?.getBoolean(IS_REPORTER) ?: false

        dynamicFormRulesHelper = DynamicFormRulesHelper(
            fieldRecords,
            isReporter
        )

        // Any click on the view outside the fields clears the focus.
        binding.dynamicFormRoot.setOnClickListener(
            View.OnClickListener {
                // FieldRecord.EMPTY acts as the "nothing focused" value that observers of
                // generalFocusLiveData react to.
                viewModel.generalFocusLiveData.value = FieldRecord.EMPTY
            })

        val mContext = requireContext()

        // Each field fires onChangedAction as soon as its value changes.
        val adapterFieldRecords = this.dynamicFormRulesHelper.adapterFieldRecords

        // The adapter shows the helper's adapterFieldRecords rather than the raw list, so the
        // helper decides which records appear.
        val adapter = DynamicFormRecyclerViewAdapter(
            mContext,
            adapterFieldRecords,
            viewLifecycleOwner,
            viewModel.generalFocusLiveData,
            onChangedAction,
            dynamicFormActivityResultLauncher
        )
        val recyclerView =
            binding.dynamicRecordsRecyclerView
        // LinearLayoutManager is used here, this will layout the elements
        // in a similar manner to a ListView.
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        // The RecycleView can be made to be a fixed in size (based on the surrounding
        // layout width/height) by using the following hint:
        recyclerView.setHasFixedSize(true)
        // Sets the Adapter to the RecyclerView
        recyclerView.setAdapter(adapter)

        // Gives the helper a reference back to the adapter, so rule changes can refresh the list.
        dynamicFormRulesHelper.adapter = adapter
        dynamicFormNavigator = DynamicFormNavigator(
            mContext,
            binding.root,
            viewModel,
            viewLifecycleOwner,
            dynamicFormRulesHelper
        )

        // These must be set before the launcher can deliver camera or picker results to fields.
        dynamicFormActivityResultLauncher.viewLifecycleOwner = viewLifecycleOwner
        dynamicFormActivityResultLauncher.dynamicFormRulesHelper = dynamicFormRulesHelper
        // The navigator is hidden when there are no fields.
        binding.dynamicFormNavigator.root.visibility = if ((fieldRecords.size == 0)) View.GONE else View.VISIBLE
        this.crossfade()
    }

    /**
     * Content fades from 0 to 1 and progress fades from 1 to 0, each over 500 ms.
     */
    private fun crossfade() {
        binding.apply {
            // Remove progress.
            incidentTypeProgress.visibility = View.INVISIBLE

            // Set the contentView to 0% opacity but visible, so that it is visible
            // (but fully transparent) during the animation.
            contentContainer.alpha = 0f
            contentContainer.visibility = View.VISIBLE

            // Animate the content view to 100% opacity, and clear any animation
            // listener set on the view.
            contentContainer.animate()
                .alpha(1f)
                .setDuration(500)
                .setListener(null)

            // Animate the loading view to 0% opacity. After the animation ends,
            // set its visibility to GONE as an optimization step (it won't
            // participate in layout passes, etc.)
            progressContainer.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The fade can finish after onDestroyView, so the update is skipped once
                        // the binding has been cleared.
                        if (_binding != null) {
                            progressContainer.visibility = View.GONE
                        }
                    }
                })
        }
    }

    /**
     * Does nothing before buildUI has set an adapter, but it reads the binding, so it must only be
     * called while the view exists.
     */
    protected fun notifyDataSetChanged() {
        val t = binding.dynamicRecordsRecyclerView
        val adapter = t.adapter
        if (adapter != null) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the pending delayed setup before clearing the binding.
        handler.removeCallbacksAndMessages(null)
        _binding = null // Clear the binding on destroy view.
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Gives the launcher the activity and all three fragment managers it needs to start and
        // receive results.
        dynamicFormActivityResultLauncher.activity = requireActivity()
        dynamicFormActivityResultLauncher.childFragmentManager = childFragmentManager
        dynamicFormActivityResultLauncher.parentFragmentManager = parentFragmentManager
        dynamicFormActivityResultLauncher.supportFragmentManager = requireActivity().supportFragmentManager
    }

    /**
     * Marks the record as changed, re-runs the rules, updates the navigator, then returns the
     * subclass's status LiveData to the calling field.
     */
    private fun onRecordChanged(fieldRecord: FieldRecord): LiveData<AbstractDynamicFieldView.Status> {
        fieldRecord.fieldValue.hasChanged = true

        this.dynamicFormRulesHelper.onValueChanged(fieldRecord)

        this.dynamicFormNavigator.onValueChanged()

        return this.handleRecordChanged(fieldRecord)
    }

    /**
     * Asks the user before leaving while images are still loading.
     */
    open fun onUserPressedBack() {
        // By default, confirming in the dialog runs backAction.
        showLeaveDialog()
    }

    /**
     * Returns true when the dialog was shown, in which case the caller must stop. On confirm, the
     * given action runs instead of backAction.
     */
    fun handleImageLoadInProgress(action: (() -> Unit)? = null): Boolean {
        return if (isLoadInProgress()) {
            // Display the leave Dialog if any of the images are still in progress.
            showLeaveDialog(action)
            true
        } else {
            false
        }
    }

    /**
     * True when any shown record's lastStatus is Progress, for example one uploading image among
     * three fields. It is also true if the helper exists but its list is null, and false before
     * buildUI.
     */
    private fun isLoadInProgress(): Boolean {
        return if (::dynamicFormRulesHelper.isInitialized) {
            dynamicFormRulesHelper.adapterFieldRecords?.filter {
                it.lastStatus == AbstractDynamicFieldView.Status.Progress
            }?.isNotEmpty() ?: true
        } else {
            false
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onBackPressed(): Boolean {
        val cameraFragment = childFragmentManager.findFragmentByTag(CAMERA_FRAGMENT_TAG)

        // A visible camera child is popped at once and the portrait lock and action bar are
        // restored, without leaving the form.
        if (cameraFragment != null && cameraFragment.isVisible) {
            childFragmentManager.popBackStackImmediate()
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            (activity as AppCompatActivity).supportActionBar?.show()
        } else if (childFragmentManager.fragments.isEmpty() && isLoadInProgress()) {
            onUserPressedBack()
        } else {
            backAction.invoke()
        }
        return true
    }

    override fun isBackPressedSupport(): Boolean {
        return true
    }

    /**
     * Replaceable by subclasses. By default it pops the activity back stack, restores portrait and
     * the action bar, and tells "cameraResults" not to start the camera.
     */
    protected var backAction: () -> Unit = {
        requireActivity().supportFragmentManager.popBackStack()
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        (activity as AppCompatActivity).supportActionBar?.show()
        parentFragmentManager.setFragmentResult(
            "cameraResults",
            bundleOf("startCamera" to false)
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        formKeys?.let {
            outState.putSerializable(ARG_FORM_KEYS, formKeys)
        }
        // Serialized with the @Expose-only gson, so only annotated FieldRecord fields end up in
        // the saved JSON.
        dynamicFormActivityResultLauncher.getFieldRecords().takeIf { it.isNotEmpty() }?.let {
            outState.putString(RECORDS_PROP, gson.toJson(FieldRecords(it)))
        }
    }

    /**
     * Reuses the reporter_generic_error layout as a two-button warning, with texts from
     * getHandleImageLoadInProgressMessage.
     */
    private fun showLeaveDialog(action: (() -> Unit)? = null) {
        val view = LayoutInflater.from(context).inflate(R.layout.reporter_generic_error, null)
        val alertDialog = AlertDialog.Builder(context).setView(view).create()
        alertDialog.setCancelable(true)
        // A transparent window background lets the layout's own background and shape show.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        view.findViewById<TextView>(R.id.errorTitleTextView).text =
            ResourceStrings.getString(view.context, getHandleImageLoadInProgressMessage().titleRes)
        view.findViewById<TextView>(R.id.errorTitleTextView).setTextColor(
            view.resources.getColor(R.color.reporterErrorTitleRegularTextColor, null)
        )

        view.findViewById<TextView>(R.id.errorBodyTextView).text =
            ResourceStrings.getString(view.context, getHandleImageLoadInProgressMessage().bodyRes)

        view.findViewById<ImageView>(R.id.errorImageView).setImageResource(
            R.drawable.ic_general_warning
        )

        view.findViewById<View>(R.id.closeViewGroup).setOnClickListener {
            alertDialog.dismiss()
        }
        view.findViewById<View>(R.id.closeViewGroup).visibility = View.VISIBLE

        // Hides the single-button variant and shows the yes/no pair.
        view.findViewById<TextView>(R.id.yesSingleTextView).visibility = View.GONE
        view.findViewById<ViewGroup>(R.id.buttonsContainerViewGroup).visibility = View.VISIBLE

        view.findViewById<TextView>(R.id.yesTextView).apply {
            text = ResourceStrings.getString(context, getHandleImageLoadInProgressMessage().continueRes)
            // Continue dismisses the dialog first, then runs the caller's action, or backAction if
            // none was given.
            setOnClickListener {
                alertDialog.dismiss()
                (action ?: backAction).invoke()
            }
        }

        view.findViewById<TextView>(R.id.noTextView).apply {
            text = ResourceStrings.getString(context, getHandleImageLoadInProgressMessage().stayRes)
            // Stay only dismisses the dialog, leaving the form and its loading fields untouched.
            setOnClickListener {
                alertDialog.dismiss()
            }
        }

        alertDialog.show()
    }

    /**
     * Holds string resource IDs that are resolved through ResourceStrings when the dialog is
     * built.
     */
    data class HandleImageLoadInProgressMessage(
        val titleRes: Int,
        val bodyRes: Int,
        val continueRes: Int,
        val stayRes: Int
    )

    private val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

}
