/*
 * Wraps a Koin-injected DAO as the local cache of user updates, exposing lookups by id, by status
 * action id and of all rows, plus a bulk insert.
 */
package com.belrorix.android.apis.features.updates.repo

import android.content.Context
import com.belrorix.android.apis.features.updates.dao.UserUpdateDao
import com.belrorix.android.apis.features.updates.model.UserUpdates.UserUpdate
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class UserUpdateRepoLocal(val context: Context) : KoinComponent {

  private val userUpdateDao: UserUpdateDao by inject()
  suspend fun getUserUpdate(id: Int) = userUpdateDao.get(id)

  suspend fun getUserUpdateByActionStatus(statusAction: Int) =
      userUpdateDao.getByStatusAction(statusAction)

  suspend fun getUserUpdates() = userUpdateDao.all()

  suspend fun setUserUpdates(userUpdates: List<UserUpdate>?) {
    // Null and empty lists are skipped, so the DAO is never asked to insert nothing.
    userUpdates?.takeIf { it.isNotEmpty() }?.let {
      userUpdateDao.insertAll(it)
    }
  }
}
