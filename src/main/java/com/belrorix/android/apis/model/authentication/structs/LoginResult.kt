/*
 * Turns a login HTTP response into user details: the init block reads the "MobileUser" object only
 * from a non-null, successful response, and success means only that those parsed details are
 * valid.
 */
package com.belrorix.android.apis.model.authentication.structs

import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.transport.HttpRetcode
import org.json.JSONObject

class LoginResult(val httpRetcode: HttpRetcode?) {
    var userDetails = UserDetails()

    fun isSuccess(): Boolean {
        return userDetails.isValid()
    }

    init {
        if (null != httpRetcode && httpRetcode.isSuccess) {
            val jsonObj: JSONObject? = httpRetcode.dataAsJson.optJSONObject("MobileUser")
            userDetails = UserDetails().fromJson(jsonObj)
        }
    }
}
