/*
 * Adapts an HttpRetcode into a TrialResult that can serve as an exponentialBackOffAsync outcome.
 */
package com.belrorix.android.apis.utils.controlflow

import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.utils.controlflow.Retry.TrialResult
import org.json.JSONObject

/**
 * A null trichotomyVerdict gives a pending result, so the back-off loop keeps retrying.
 */
fun HttpRetcode.toTrialResult() = (TrialResult<JSONObject>(trichotomyVerdict, dataAsJson))
