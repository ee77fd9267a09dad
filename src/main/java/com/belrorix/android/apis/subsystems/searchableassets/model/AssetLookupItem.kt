/*
 * Holds the identity shared by searchable asset records: the Gson-mapped id, external id and
 * source code, Serializable so records can be passed whole. Equality and hashing use only the id
 * and external id, which keeps the two consistent.
 */
package com.belrorix.android.apis.subsystems.searchableassets.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class AssetLookupItem(@SerializedName("AssetId")
                        var assetId: Long = -1L,
                        @SerializedName("AssetExternalId")
                        val assetExternalId: String? = null,
                        @SerializedName("AssetSource")
                        var assetSource: Int = 0) : Serializable {

    /**
     * Any AssetLookupItem subclass with a matching id and external id is equal, even a list item
     * compared against a details item.
     */
    override fun equals(other: Any?): Boolean {
        var result = false
        other?.let {
            if (it is AssetLookupItem) {
                if (it.assetId == assetId && it.assetExternalId == assetExternalId) {
                    result = true
                }
            }
        }
        return result
    }

    override fun hashCode(): Int = 31 * assetId.hashCode() + (assetExternalId?.hashCode() ?: 0)

    fun getAssetSource(): AssetSource = AssetSource.getAssetSource(assetSource)

    fun setAssetSource(source: AssetSource) {
        assetSource = source.code
    }
}
