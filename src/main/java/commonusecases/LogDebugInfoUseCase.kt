package commonusecases

import app.debuginfo.DebugInfoData
import com.zoho.livechat.android.modules.common.data.repositories.CommonRepository
import result.ApiResult

/** Hands a debug record to the repository's debug log. */
class LogDebugInfoUseCase(private val commonRepository: CommonRepository) {
    suspend fun log(debugInfoData: DebugInfoData): ApiResult<Unit> = commonRepository.logDebugInfo(debugInfoData)
}
