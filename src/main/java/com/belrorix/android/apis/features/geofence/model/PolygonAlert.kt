/*
 * Builds polygon crossing alerts whose fields Gson writes under the SerializedName keys. The
 * companion factories take the organization and user ids from the ConfigurationStore singleton, so
 * it must hold user details before either factory is called. The subclass that is chosen fixes
 * AlertType.
 */
package com.belrorix.android.apis.features.geofence.model

import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.model.configuration.ConfigurationStore

sealed class PolygonAlert(
    @SerializedName("OrganizationID")
    val orgId: Long,
    @SerializedName("UserId")
    val userId: Long,
    @SerializedName("AlertType")
    val alertType: Int,
    @SerializedName("IsPrimaryAddress")
    var isPrimaryAddress: Boolean = false,
    @SerializedName("PolygonId")
    val polygonId: Int,
) {
    companion object {
        /**
         * Only isPrimaryAddress and polygonId come from the caller. The ids are read from the
         * store at call time, so later changes to the store do not alter an alert already built.
         */
        fun buildInAlert(isPrimaryAddress: Boolean, polygonId: Int): PolygonInAlert {
            val configurationStore = ConfigurationStore.getInstance()
            return PolygonInAlert(
                configurationStore.orgId, configurationStore.userDetails.userId, isPrimaryAddress, polygonId
            )
        }

        fun buildOutAlert(isPrimaryAddress: Boolean, polygonId: Int): PolygonOutAlert {
            val configurationStore = ConfigurationStore.getInstance()
            return PolygonOutAlert(
                configurationStore.orgId, configurationStore.userDetails.userId, isPrimaryAddress, polygonId
            )
        }
    }

    /**
     * Passes AlertType 11. PolygonOutAlert passes 12, which is the only difference between the
     * two.
     */
    @Suppress("ClassName")
    class PolygonInAlert(
        orgId: Long, userId: Long, isPrimaryAddress: Boolean, polygonId: Int
    ) : PolygonAlert(orgId, userId, 11, isPrimaryAddress, polygonId)

    @Suppress("ClassName")
    class PolygonOutAlert(
        orgId: Long, userId: Long, isPrimaryAddress: Boolean, polygonId: Int
    ) : PolygonAlert(orgId, userId, 12, isPrimaryAddress, polygonId)
}
