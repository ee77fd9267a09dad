/*
 * Holds the dispatch phone number and display name read from JSON; either may be null.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

data class CallCenterData(
    @SerializedName("DispatchPhone")
    var dispatchNumber: String?,
    @SerializedName("DisplayName")
    var dispatchCenter: String?
){
    companion object{
        /**
         * Uses empty strings rather than nulls for both fields.
         */
        val Empty:CallCenterData = CallCenterData("","")
    }
}
