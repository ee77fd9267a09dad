/*
 * Holds one organization configuration entry, with Gson mapping PascalCase JSON keys onto shorter
 * property names.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

data class LegacyOrganizationsConfig(
    @SerializedName("OrganizationId")
    val orgId: Int,
    @SerializedName("ConfigurationId")
    val configId: Int,
    @SerializedName("ConfigurationValue")
    val configValue: String
)
