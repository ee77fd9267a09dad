/*
 * Models one asset type as mutable fields that fromJson fills from a JSON object and toJson writes
 * back out under the same keys. Because both directions use identical key names, including the
 * lowercase isDefault, output from toJson can be read back by fromJson.
 */
package com.belrorix.android.apis.subsystems.searchableassets.model

import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import org.json.JSONObject

class AssetLookupTypeData: JsonSerializable {
    var assetTypeName:String = ""
    var templateName:String = ""
    var organizationId:Int = -1
    var iconId:Int = -1
    var assetsCount:Int = -1
    var iconUrl:String = ""
    var assetCategory:Int = 1
    var templateId:String = ""
    var assetTypeID:Int = 1
    var isDefault:Boolean = true

    /**
     * Missing keys take the fallback given here, not the field initializer: a reply without
     * AssetCategory gives -1 although the initializer is 1, and a missing AssetCount gives 0.
     * Returns this so it can be chained.
     */
    override fun fromJson(jsonParser: JsonParser): JsonSerializable {

        val json = jsonParser.getJsonObject()
        assetTypeName = json.optString("AssetTypeName") ?: assetTypeName
        templateName = json.optString("TemplateName") ?: templateName
        organizationId = json.optInt("OrganizationId", -1)
        iconId = json.optInt("IconId", -1)
        assetsCount = json.optInt("AssetCount", 0)
        iconUrl = json.optString("IconUrl", "")
        assetCategory = json.optInt("AssetCategory",-1)
        templateId = json.optString("TemplateId","")
        assetTypeID = json.optInt("AssetTypeID", -1)
        isDefault = json.optBoolean("isDefault", true)

        return this
    }

    /**
     * Numbers and the boolean are always written, while the string fields go through putString
     * with skipNull set.
     */
    override fun toJson(): JSONObject {
        val json = JsonObjectBuilder()

        json.putString("AssetTypeName", assetTypeName, skipNull = true)
        json.putString("TemplateName", templateName, skipNull = true)
        json.putNumber("OrganizationId", organizationId)
        json.putNumber("IconId", iconId)
        json.putNumber("AssetCount", assetsCount)
        json.putString("IconUrl", iconUrl, skipNull = true)
        json.putNumber("AssetCategory", assetCategory)
        json.putString("TemplateId", templateId, skipNull = true)
        json.putNumber("AssetTypeID", assetTypeID)
        json.putBoolean("isDefault", isDefault)

        return json.getJson()
    }
}
