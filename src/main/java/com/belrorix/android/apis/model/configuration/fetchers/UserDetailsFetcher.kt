/*
 * Refreshes the current user's details by posting the user id to a query endpoint. The first
 * object of the returned array is parsed into UserDetails and stored in ConfigurationStore.
 * refreshUserDetails does this synchronously: it checks the communication gate, fetches, parses,
 * then notifies any callbacks set through setTransactionCallbacks. deferredRefreshUserDetails runs
 * the same refresh on GlobalScope after a random delay. A flag shared by all instances drops calls
 * that arrive while a deferred refresh is waiting.
 */
package com.belrorix.android.apis.model.configuration.fetchers

import android.content.Context
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.systemstate.IncommunicadoManager
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.TransactionCallbacks
import com.belrorix.android.apis.model.transport.UriComposer
import json.JsonObjectBuilder
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import app.math.SharedRandom
import java.util.concurrent.atomic.AtomicBoolean

class UserDetailsFetcher {
    companion object {
        private const val LOG_TAG: String = "UserDetailsFetcher"
        /**
         * Set from the moment a deferred refresh is scheduled until its delay ends, so further
         * deferred requests in that window are dropped.
         */
        private val userDetailsFetchAlreadyPending = AtomicBoolean(false)
    }

    private var transactionCallbacks: TransactionCallbacks? = null

    private fun fetchUserDetails() : HttpRetcode {
        //can't happen while it's shutting down
        if(LifeCycleShell.isLogoutActive) {
            return HttpRetcode(RuntimeException("ShuttingDown"))
        }

        val body =  JsonObjectBuilder("UserId" to ConfigurationStore.getInstance().userId).toString()
        return HttpTransceiver().post(
            UriComposer().appendPath("/User/QueryUsers/json/#org/#org").toString(), body)
    }

    private fun parseAndUpdateToConfig(context: Context, it: HttpRetcode) : HttpRetcode {
        if(it.isSuccess){
            try{
                JSONArray(it.data).getJSONObject(0).run {
                    ConfigurationStore.getInstance().setUserDetails(context, UserDetails().fromJson(this), true)
                }
            } catch (jsex: JSONException) {
                // Either a malformed body or an empty array (getJSONObject(0) throws) is recorded
                // here instead of propagating, and the store is left unchanged.
                it.errorCode = 57005 //json explode
            }
        }
        return it
    }

    fun deferredRefreshUserDetails(context: Context) {
        // The application context is kept so the coroutine holds no short-lived context across the
        // delay.
        val contextizzle =  context.applicationContext

        if(userDetailsFetchAlreadyPending.compareAndSet(false, true)) {
            GlobalScope.launch {
                // SharedRandom gives a number of seconds between 0.7 and 2.0; for example, 1.35
                // becomes 1350 ms.
                val whenInMs = (SharedRandom.nextInRange(0.7, 2.0) * 1000).toLong()
                delay(whenInMs)
                // The flag is cleared before the fetch, so a call made while this refresh runs can
                // schedule another one.
                userDetailsFetchAlreadyPending.set(false)
                refreshUserDetails(contextizzle)
            }
        }
    }
    fun refreshUserDetails(context: Context) : Boolean {
        var result = false
        // When routine communication is not allowed, nothing is sent, no callback fires and false
        // is returned.
        if(IncommunicadoManager.canCommunicateOnRoutine(context)) {
            fetchUserDetails().run {
                // The parse step updates this same retcode, so the isSuccess check below sees the
                // result after parsing.
                parseAndUpdateToConfig(context, this)
                if (isSuccess) {
                    transactionCallbacks?.onSuccess(this)
                } else {
                    transactionCallbacks?.onFinalError(this)
                }
                result = isSuccess
            }
        }
        return result
    }

    fun setTransactionCallbacks(transactionCallbacks: TransactionCallbacks) : UserDetailsFetcher {
        this.transactionCallbacks = transactionCallbacks
        return this
    }
}
