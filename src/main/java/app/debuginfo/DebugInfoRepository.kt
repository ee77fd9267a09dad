/*
 * Contract for fetching debug info as a suspend call, with success or failure wrapped in
 * ApiResult.
 */
package app.debuginfo

import app.debuginfo.DebugInfoData
import result.ApiResult
import app.network.model.DebugInfoResponse

interface DebugInfoRepository {
    suspend fun fetchDebugInfo(debugInfoData: DebugInfoData): ApiResult<DebugInfoResponse>
}
