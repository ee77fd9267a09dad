/*
 * Coordinates user updates between a remote source, a local DAO-backed cache and shared
 * preferences. init restores the persisted pending status action, publishes whether one exists and
 * subscribes to policy push changes, and shutdown undoes the persistence and subscription.
 * sendUserUpdate records the update, clears a matching pending status, notifies registered
 * runnables and delegates to the remote. setPendingUserStatus keeps the field, the stored id and
 * the LiveData flag in step, and can send a matching remote update in the background.
 */
package com.belrorix.android.apis.features.updates.repo

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belrorix.android.apis.features.policies.repo.PolicyRepo
import com.belrorix.android.apis.features.updates.model.UserUpdates.UserUpdate
import com.belrorix.android.apis.model.storage.SPrefs
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.callbacks.RunnableRegistrar
import com.belrorix.android.apis.utils.resource.Resource
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Repo that handles user updates
 */
@Suppress("PropertyName")
class UserUpdateRepoImpl(val context: Context) : UserUpdateRepo,
    KoinComponent {
  companion object {
    private const val USER_UPDATE_REGISTRAR = "UserUpdateRegistrar"
    private const val PROP_PENDING_ACTION_STATUS = "pendingActionStatus"
    private const val USER_UPDATE_SENT_EVENT = "UserUpdateSentEvent"

    @Suppress("MemberVisibilityCanBePrivate")
    const val TAG = "UserUpdateRepo"
  }

  private val policyRepo by inject<PolicyRepo>()
  private val registrar = CallbackRegistry.instance.register(
      USER_UPDATE_REGISTRAR, RunnableRegistrar::class.java) as RunnableRegistrar
  private val local = UserUpdateRepoLocal(context)
  private val remote = UserUpdateRepoRemote(context)
  /**
   * Any policy push change clears the pending status, resetting the stored id and posting false.
   */
  private val policyChangedListener = Runnable { setPendingUserStatus(null) }
  private var pendingActionStatus: UserUpdate.StatusAction? = null
  override val pendingUserStatus: UserUpdate.StatusAction?
    get() = pendingActionStatus

  private var lastUserUpdate: UserUpdate? = null
  override val userUpdate: UserUpdate?
    get() = lastUserUpdate

  /**
   * The remote list is cached locally before being returned; an empty list is not written.
   */
  override suspend fun getUserUpdates(): List<UserUpdate> =
      remote.getUserUpdates().also { local.setUserUpdates(it) }

  override suspend fun init() {
    // -1 is the value stored whenever nothing is pending, so it is also the default when the key
    // was never written.
    SPrefs(context).getInt(PROP_PENDING_ACTION_STATUS, -1).let { statusId ->
      pendingActionStatus = UserUpdate.StatusAction.fromId(statusId)
      hasPendingUserStatus.postValue(pendingActionStatus != null)
      policyRepo.registerPushChanged(policyChangedListener)
    }
  }

  override fun register(callbackObject: Runnable) {
    registrar.register(USER_UPDATE_SENT_EVENT, callbackObject)
  }

  override fun sendUserUpdate(userUpdate: UserUpdate): LiveData<Resource<Boolean>> {
    lastUserUpdate = userUpdate
    // clear the pending status because a user update will be sent
    if (userUpdate.getStatusAction() == pendingActionStatus) {
      setPendingUserStatus(null)
    }
    // Runnables fire before the remote send starts, whatever its outcome.
    registrar.call(USER_UPDATE_SENT_EVENT)
    return remote.sendUserUpdate(userUpdate)
  }

  private val hasPendingUserStatus = MutableLiveData<Boolean>()
  override fun hasPendingUserStatus(): MutableLiveData<Boolean> = hasPendingUserStatus

  /**
   * Sets the pending user status and submits the status
   *
   * @param statusAction the pending status
   * @param submit true to pend and right away submit
   */
  override fun setPendingUserStatus(statusAction: UserUpdate.StatusAction?, submit: Boolean?) {
    // Trace: (X, false) keeps X, stores X.id and posts true; (X, true) clears the field, stores
    // -1, sends in the background and posts false; (null, any) clears the field, stores -1 and
    // posts false.
    pendingActionStatus = if (submit == true) null else statusAction
    SPrefs(context)[PROP_PENDING_ACTION_STATUS] =
        if (submit == true || statusAction == null) -1 else statusAction.id
    if (statusAction != null && submit == true) {
      // The empty handler drops any exception from the background fetch or send instead of letting
      // it crash the process.
      GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) {
        // Picks the first remote update whose status action matches; with no match nothing is
        // sent, and unlike sendUserUpdate this path neither sets lastUserUpdate nor fires the sent
        // event.
        remote.getUserUpdates().firstOrNull { statusAction == it.getStatusAction() }
            ?.let { remote.sendUserUpdate(it) }
      }
    }
    hasPendingUserStatus.postValue(submit != true && statusAction != null)
  }

  override suspend fun setUserUpdates(userUpdates: List<UserUpdate>?) {
    userUpdates?.let { local.setUserUpdates(it) }
  }

  override suspend fun shutdown() {
    // Only the stored id is reset; the in-memory field and LiveData keep their values.
    SPrefs(context)[PROP_PENDING_ACTION_STATUS] = -1
    policyRepo.unregisterPushChanged(policyChangedListener)
  }

  override fun unregister(callbackObject: Runnable) {
    registrar.unregister(USER_UPDATE_SENT_EVENT, callbackObject)
  }

  /**
   * Reads only the local cache, which getUserUpdates or setUserUpdates fill.
   */
  override suspend fun getUserUpdate(id: Int): UserUpdate? = local.getUserUpdate(id)
}
