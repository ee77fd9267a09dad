/*
 * Pairs a profile id with its name, read by Gson from the ProfileId and ProfileName keys.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class MissionKindProfile(

        @SerializedName("ProfileId")
        val profileId: Int?,

        @SerializedName("ProfileName")
        val profileName: String?

)
