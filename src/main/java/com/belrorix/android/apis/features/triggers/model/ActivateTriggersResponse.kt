/*
 * Holds the server's reply to activation: a success flag plus a numeric error id, which
 * getErrorType maps onto ErrorType for toString.
 */
package com.belrorix.android.apis.features.triggers.model

import com.google.gson.annotations.SerializedName

data class ActivateTriggersResponse(
    @SerializedName("Result") val result: Boolean,
    @SerializedName("ErrorId") val errorId: Int = 0,
) {
    enum class ErrorType(val type: Int) {
        NoErrors(0),
        PolicyEmpty(1),
        PolicyWithoutTriggers(2),
        ;
    }

    /**
     * An unknown id falls back to NoErrors; for example, errorId 5 reports NoErrors.
     */
    fun getErrorType(): ErrorType {
        return ErrorType.values().firstOrNull { it.type == errorId } ?: ErrorType.NoErrors
    }

    override fun toString(): String {
        return "Result=$result, ErrorId=${getErrorType().name}"
    }
}
