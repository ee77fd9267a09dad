/*
 * Defines the user update repository contract: a remembered pending status action and the last
 * sent update, fetching and caching update lists, sending one update with an observable result,
 * and registering runnables notified on each send.
 */
package com.belrorix.android.apis.features.updates.repo

import androidx.lifecycle.LiveData
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.updates.model.UserUpdates.UserUpdate
import com.belrorix.android.apis.utils.resource.Resource

@Suppress("FunctionName")
interface UserUpdateRepo : Repo {

  val pendingUserStatus: UserUpdate.StatusAction?
  val userUpdate: UserUpdate?
  suspend fun getUserUpdates(): List<UserUpdate>
  fun hasPendingUserStatus(): LiveData<Boolean>
  fun register(callbackObject: Runnable)
  fun sendUserUpdate(record: UserUpdate): LiveData<Resource<Boolean>>
  /**
   * submit is nullable and defaults to false.
   */
  fun setPendingUserStatus(actionStatus: UserUpdate.StatusAction?, submit: Boolean? = false)
  suspend fun setUserUpdates(userUpdates: List<UserUpdate>?)
  fun unregister(callbackObject: Runnable)
  suspend fun getUserUpdate(id: Int): UserUpdate?
}
