// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.common.data.repositories

import android.app.Application
import android.util.Log
import result.ApiResult

/** The SDK's shared operations: its debug log (kept in the device log; the service can't be reached). */
class CommonRepository private constructor(private val application: Application) {

    fun logDebugInfo(info: Any): ApiResult<Unit> {
        Log.d("SalesIQ", "debug info: $info")
        return ApiResult.success(Unit)
    }

    companion object {
        @Volatile
        private var instance: CommonRepository? = null

        @JvmStatic
        fun getInstance(application: Application): CommonRepository =
            instance ?: synchronized(this) { instance ?: CommonRepository(application).also { instance = it } }
    }
}
