/*
 * Drives a fragment-hosted screen that lists user updates and sends the one the user picks, with
 * subclasses supplying the layout, its binding and how progress is shown. The host must call
 * initBinding first (it creates the binding and view model), then initObserves (it sets the
 * context and subscribes to view-model LiveData), and destroy when the view goes away. Loaded
 * records go through handleStatusRecords into the list; a tapped record, or the repo's pending
 * status, goes through onStatusRecordSelected, then a dynamic form activity, a text prompt or a
 * direct send, and ends in sendUserUpdate and onUserUpdateSent. Progress is kept in the view
 * model's isInProgress and relayed to onProgressChange, and failures go to handleError, which ends
 * in closeAction.
 */
package com.belrorix.android.apis.features.updates.presentation

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.activity.result.ActivityResult
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider

import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic_uu.ui.DynamicUserUpdateFormActivity
import com.belrorix.android.apis.features.policies.repo.PolicyRepo
import com.belrorix.android.apis.features.updates.model.UserUpdates.UserUpdate
import com.belrorix.android.apis.features.updates.repo.UserUpdateRepo
import com.belrorix.android.apis.features.updates.ui.buildUI
import com.belrorix.android.apis.features.updates.ui.onTextAllowed
import com.belrorix.android.apis.utils.resource.Resource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import app.activity.ActivityLauncher
import androidx.viewbinding.ViewBinding
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import strings.ResourceStrings

/*
User update handler logic
 */
abstract class UserUpdateHandler(
    private val lifecycleOwner: Fragment,
    private val categories: List<String>? = null,
    private val closeAction: () -> Unit = {},
    private val includeCategoryTitles: Boolean? = true,
    private val resultLauncher: ActivityLauncher
) : KoinComponent {
    companion object {
        private const val TAG = "DynamicStatusHandler"
    }
    // Both repos are resolved lazily through Koin on first access, so a missing Koin definition
    // only fails when a handler first touches them.
    private val policyRepo: PolicyRepo by inject()
    // Holds pendingUserStatus, which decides whether a pending-update prompt appears after the
    // list loads.
    internal val userUpdateRepo: UserUpdateRepo by inject()

    private var _binding: ViewBinding? = null
    // Throws if read before initBinding or after destroy, so every handler that touches the views
    // must run only while the binding is set.
    private val binding get() = _binding!!

    // Set in initObserves rather than initBinding; handleError and the other dialogs depend on it.
    private lateinit var context: Context
    // Assigned in initBinding; every handler reads it, so initBinding must run before any observer
    // fires.
    private lateinit var viewModel: UserUpdateViewModel

    // The returned binding's root must hold viewsContainer (with noUserUpdatesTextView inside it)
    // and viewSwitcher, which handleStatusRecords looks up by id.
    abstract fun inflate(inflater: LayoutInflater, container: ViewGroup?): ViewBinding

    abstract fun bind(binding: ViewBinding, viewModel: UserUpdateViewModel)
    // Called with the binding root on every change of the view model's isInProgress.
    abstract fun onProgressChange(viewParent: View, isProgress: Boolean)

    // Clears progress first so the spinner does not stay behind the dialog; the dialog cannot be
    // dismissed except by its button, so each error path ends in closeAction.
    private fun handleError(message: String?): AlertDialog {
        viewModel.setNotInProgress()
        return AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.error))
            .setCancelable(false)
            .setMessage(message)
            .setNeutralButton(
                context.getString(R.string.close)
            ) { dialog, _ ->
                dialog.cancel()
                closeAction()
            }.show()
    }

    private fun handlePendingStatus() {
        // check if there is a pending user update
        if (userUpdateRepo.pendingUserStatus != null) {
            // Without a policy the prompt stays mandatory; with one, a null promptUser counts as
            // true. Example: promptUser false gives isMandatory true, and promptUser null gives
            // isMandatory false.
            val policy = policyRepo.last().getAsNullOrPolicy()
            var isMandatory = true
            if (policy != null) {
                val promptUser = policy.crossCheckActions?.promptUser ?: true
                isMandatory = !promptUser
            }

            val dialogBuilder = AlertDialog.Builder(context)
            dialogBuilder
                .setTitle(ResourceStrings.getString(dialogBuilder.context, R.string.healthStatusUpdateTitle))
                .setCancelable(!isMandatory)
                .setMessage(
                    if (isMandatory) ResourceStrings.getString(dialogBuilder.context, R.string.healthStatusUpdateMessageMandatory)
                    else ResourceStrings.getString(dialogBuilder.context,
                        R.string.healthStatusUpdateMessageOptional
                    )    )
                .setPositiveButton(dialogBuilder.context.getString(R.string.ok)) { _, _ ->
                    invokePendingUserUpdate()
                }
            // Only an optional prompt gets a Later button and can be cancelled; a mandatory one
            // offers OK alone, which starts invokePendingUserUpdate.
            if (!isMandatory)
                dialogBuilder.setNeutralButton(dialogBuilder.context.getString(R.string.later)) { dialog, _ ->
                    dialog.cancel()
                }
            dialogBuilder.create().show()
        }
    }

    private fun handleStatusRecords(statusRecords: Resource<List<UserUpdate>>) {
        when (statusRecords.status) {
            // Each emission is routed by status; LOADING shows the loadingStatuses text through
            // the view model.
            Resource.Status.LOADING -> viewModel.setInProgress(lifecycleOwner.getString(R.string.loadingStatuses))
            Resource.Status.SUCCESS -> {
                viewModel.setNotInProgress()
                // set default category
                val updatedStatusRecords = statusRecords.data.map {
                    // Mutates each record in place and returns the same object. A null or empty
                    // categoryDesc becomes the general-updates string, which matters for the
                    // filter below.
                    if (it.categoryDesc.isNullOrEmpty())
                        it.categoryDesc = lifecycleOwner.getString(R.string.generalUpdates)
                    return@map it
                }
                // filter of requested categories
                val finalList =
                    categories?.let { categoriesList ->
                        updatedStatusRecords.filter { categoriesList.contains(it.categoryDesc) }
                    } ?: updatedStatusRecords

                // build UI
                val viewsContainer: LinearLayout =
                    binding.root.findViewById(R.id.viewsContainer)
                // The empty-text view is looked up inside viewsContainer, so the layout must nest
                // it there.
                if (finalList.isEmpty())
                    viewsContainer.findViewById<TextView>(R.id.noUserUpdatesTextView)
                        .visibility = View.VISIBLE
                else
                    buildUI(
                        context,
                        viewsContainer,
                        includeCategoryTitles ?: true,
                        finalList
                    ) { statusRecord -> onStatusRecordSelected(statusRecord) }

                // show panel
                binding.root.findViewById<ViewSwitcher>(R.id.viewSwitcher).showNext()
                // The pending-update prompt is raised only after a successful load, so it appears
                // over the filled list.
                handlePendingStatus()
            }

            Resource.Status.ERROR -> {
                // Any load error shows the error dialog, which closes the host.
                handleError(statusRecords.message)
            }

            else -> {}
        }
    }

    /*
    invoke a pending user update
     */
    @SuppressLint("InflateParams")
    private fun invokePendingUserUpdate() {
        // Before finding user update, display a progress dialog
        val message =
            ResourceStrings.getString(context,R.string.loadingStatus,userUpdateRepo.pendingUserStatus?.name   )
        // The same message is set on the view model and on the dialog text below.
        viewModel.setInProgress(message)
        // One Job backs both scopes, so the main-thread and IO coroutines below share a parent.
        val job = Job()
        val uiScope = CoroutineScope(job + Dispatchers.Main)
        val ioScope = CoroutineScope(job + Dispatchers.IO)
        userUpdateRepo.pendingUserStatus?.let { pendingStatus ->
            val dialogBuilder = AlertDialog.Builder(context)
                .setMessage(R.string.loadingStatuses)
                .setCancelable(false)
            // Inflated with no parent because the view is handed to the dialog through setView.
            val dialogView = LayoutInflater.from(dialogBuilder.context)
                .inflate(R.layout.pending_user_update_progress, null)
            val textViewLoadingStatus =
                dialogView.findViewById<TextView>(R.id.loadingUserUpdateTextView)
            textViewLoadingStatus.text = message
            dialogBuilder.setView(dialogView)
            val progressDialog = dialogBuilder.create()
            // The progress dialog is shown on the main thread, then the lookup runs on IO.
            uiScope.launch {
                progressDialog.show()
                ioScope.launch {
                    try {
                        // Fetches all updates and picks the first whose getStatusAction() equals
                        // the pending status; if several match, only the first is used.
                        val userUpdates = userUpdateRepo.getUserUpdates()
                        val pendingUserStatusUserUpdate =
                            userUpdates.firstOrNull { it.getStatusAction() == userUpdateRepo.pendingUserStatus }
                        if (pendingUserStatusUserUpdate != null) {
                            // Dialogs, view-model progress and the next step must run on the main
                            // thread, so the result is posted back through uiScope.
                            uiScope.launch {
                                viewModel.setNotInProgress()
                                progressDialog.dismiss()
                                onStatusRecordSelected(pendingUserStatusUserUpdate)
                            }
                        } else {
                            // a toast must be shown on the main thread
                            uiScope.launch {
                                viewModel.setNotInProgress()
                                progressDialog.dismiss()
                                Toast.makeText(
                                    context,
                                    ResourceStrings.getString(context,R.string.pendingStatusNotFound, userUpdateRepo.pendingUserStatus?.name),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    } catch (exception: Throwable) {
                        // On failure the progress dialog is dismissed and handleError shows the
                        // message, which also clears progress.
                        exception.printStackTrace()
                        uiScope.launch {
                            progressDialog.dismiss()
                            handleError(exception.message)
                        }
                    }

                }
            }
        }
    }

    // region User Update Form flow
    private fun onActivityResult(activityResult: ActivityResult) {
        // Progress is cleared first, whatever result code comes back.
        viewModel.setNotInProgress()
        val data: Intent? = activityResult.data
        when (activityResult.resultCode) {
            // 100 is treated as success and -100 as failure; any other code, such as
            // Activity.RESULT_CANCELED (0), only shows the no-status toast.
            100 -> {
                val userUpdateId = DynamicUserUpdateFormActivity.getUserUpdateId(data)
                // -1 is the marker for an id missing from the result intent.
                if (userUpdateId == -1)
                    handleError("User Update ID was not found")
                else {
                    val userUpdateResult: LiveData<Resource<UserUpdate>> =
                        viewModel.getUserUpdate(userUpdateId)
                    // Observes the stored record by id and sends it once SUCCESS arrives; an ERROR
                    // closes the host through handleError.
                    userUpdateResult.observe(lifecycleOwner) {
                        when (it.status) {
                            Resource.Status.SUCCESS -> sendUserUpdate(it.data as UserUpdate)
                            Resource.Status.ERROR -> handleError(it.message)
                            else -> {}
                        }
                    }
                }
            }
            -100 -> {
                // On failure the form activity's message is read from the result intent and shown
                // in the error dialog.
                val message: String = DynamicUserUpdateFormActivity.getMessage(context, data)
                handleError(message)
            }
            else -> {
                Toast.makeText(
                    context,
                    context.getString(R.string.noStatusReported),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    internal fun onStatusRecordSelected(statusRecord: UserUpdate) {
        // The check comes back as a LiveData, so the branch below runs on each emission while the
        // fragment is active.
        val hasDynamicForm = viewModel.hasDynamicForm(statusRecord)
        hasDynamicForm.observe(lifecycleOwner) { result ->
            when (result.status) {
                Resource.Status.LOADING -> {
                    viewModel.setInProgress(
                        String.format(
                            lifecycleOwner.getString(R.string.checkingStatus),
                            statusRecord.name
                        )
                    )
                }
                Resource.Status.ERROR -> handleError(result.message)
                Resource.Status.SUCCESS -> {
                    viewModel.setNotInProgress()
                    // true means the record has a dynamic form: the form activity is launched, and
                    // its result comes back through onActivityResult.
                    if (result.data as Boolean)
                        resultLauncher.launch(
                            { activityResult: ActivityResult ->
                                onActivityResult(
                                    activityResult
                                )
                            },
                            DynamicUserUpdateFormActivity.getIntent(
                                context,
                                statusRecord.id,
                                statusRecord.name,
                                statusRecord.templateId
                            )
                        )
                    else {
                        // Records that allow text go through onTextAllowed, whose cancel callback
                        // clears progress and whose confirm callback sends the record; other
                        // records are sent straight away.
                        if (statusRecord.allowText)
                            onTextAllowed(
                                context,
                                statusRecord,
                                { viewModel.setNotInProgress() }) { statusRecord ->
                                sendUserUpdate(
                                    statusRecord
                                )
                            }
                        else sendUserUpdate(statusRecord)
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Once a user update is sent, a dialog is displayed informing the end user about the operation
     * outcome
     */
    @SuppressLint("InflateParams")
    private fun onUserUpdateSent(statusRecord: UserUpdate, result: Resource<Boolean>) {
        // Each status from the send LiveData is handled here. LOADING shows sendingStatus
        // formatted with the record name.
        when (result.status) {
            Resource.Status.LOADING -> viewModel.setInProgress(
                String.format(context.getString(R.string.sendingStatus), statusRecord.name)
            )
            Resource.Status.SUCCESS -> {
                viewModel.setNotInProgress()
                val dialogView: View =
                    LayoutInflater.from(context).inflate(R.layout.user_update_sent, null)
                // Inside apply, context is the TextView's own, not the handler's lateinit field.
                dialogView.findViewById<TextView>(R.id.userUpdateSendTitleTextView)
                    ?.apply {
                        text = ResourceStrings.getString(context,R.string.user_update_send_title)
                    }
                dialogView.findViewById<TextView>(R.id.userUpdateSendBodyTextView)
                    ?.apply {
                        text = ResourceStrings.getString(context,R.string.user_update_send_body)
                    }
                val dialogBuilder =
                    AlertDialog.Builder(context, R.style.CustomAlertDialog)
                dialogBuilder.setView(dialogView)
                // Any dismissal, including the close icon below, runs closeAction, so a successful
                // send always closes the host.
                dialogBuilder.setOnDismissListener {
                    closeAction()
                }
                val alertDialog: AlertDialog = dialogBuilder.create()
                val closeDialogImageView: ImageView =
                    dialogView.findViewById(R.id.closeImageView)
                closeDialogImageView.setOnClickListener {
                    alertDialog.dismiss()
                }
                // Dialog window will have no title
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                alertDialog.show()
            }
            Resource.Status.ERROR -> handleError(result.message)
            else -> {}
        }
    }

    private fun sendUserUpdate(updatedStatusRecord: UserUpdate) {
        try {
            // An IllegalStateException from either call is only printed, so the user gets no
            // dialog for it.
            val result = viewModel.sendUserUpdate(updatedStatusRecord)
            result.observe(lifecycleOwner) { onUserUpdateSent(updatedStatusRecord, it) }
        }
        catch (exception: IllegalStateException) { exception.printStackTrace() }
    }

    /**
     * Releases the binding to avoid memory leak.
     */
    fun destroy() {
        // After this, binding access throws until initBinding runs again.
        _binding = null
    }

    fun initBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        // inflate the UI
        _binding = inflate(inflater, container)
        // create and register the view model
        viewModel = ViewModelProvider(lifecycleOwner).get(UserUpdateViewModel::class.java)
        // bind the UI with its controller
        bind(binding, viewModel)
        // Here context resolves to the TextView's own context, so this works before initObserves
        // sets the handler's context.
        binding.root.findViewById<TextView>(R.id.noUserUpdatesTextView)?.apply {
            text = ResourceStrings.getString(context,R.string.noUserUpdates)
        }
        return binding.root
    }

    fun initObserves(source: List<UserUpdate>? = null) {
        // Must come first: the observers below and every dialog read context.
        context = lifecycleOwner.requireContext()
        // subscribing for close button click on the header view
        viewModel.isCloseClicked.observe(lifecycleOwner) {
            closeAction()
        }
        // subscribing for available status records
        val result = viewModel.getUserUpdates(context, source)
        result.observe(lifecycleOwner) { handleStatusRecords(it) }
        // subscribing for progress status
        viewModel.isInProgress.observe(lifecycleOwner) { it ->
            onProgressChange(binding.root, it!!)
        }
    }
}
