/*
 * Clears the activity's in-progress state, then reports the failed forgot-password OTP result
 * through the sequence.
 */
package com.belrorix.android.apis.ui.screens

import com.belrorix.android.apis.model.authentication.ForgotPasswordOtpResult

fun LoginActivity.ForgotPasswordSequence.handleOtpFailure(
    activity: LoginActivity,
    result: ForgotPasswordOtpResult
) {
    activity.setInProgress(false)
    reportOtpFailure(result)
}
