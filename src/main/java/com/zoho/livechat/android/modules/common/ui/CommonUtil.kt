/*
 * Logs debug info off the caller's thread by launching a coroutine on the shared app scope, which
 * hands the data to a lazily built use case over the common repository. The first call needs the
 * application from the init provider to be set.
 */
package com.zoho.livechat.android.modules.common.ui

import com.zoho.livechat.android.modules.common.data.repositories.CommonRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider
import app.debuginfo.DebugInfoData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import coroutinescopes.AppCoroutineScopes
import commonusecases.LogDebugInfoUseCase

object CommonUtil {

    /**
     * The getter fetches the scope again on every access instead of caching it.
     */
    private val coroutineScope: CoroutineScope get() = AppCoroutineScopes.getScope()
    private val commonRepository by lazy { CommonRepository.getInstance(MobilistenInitProvider.getApplication()!!) }
    private val logDebugInfo by lazy { LogDebugInfoUseCase(commonRepository) }

    @JvmStatic
    fun logDebugInfo(debugInfoData: DebugInfoData) {
        coroutineScope.launch {
            logDebugInfo.log(debugInfoData)
        }
    }

}
