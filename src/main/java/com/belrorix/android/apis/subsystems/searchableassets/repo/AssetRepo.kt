/*
 * Fetches asset details from a lazily built Retrofit API, caches them in memory per lookup item,
 * derives form keys from them and sends dynamic-field updates. Form keys come through
 * formKeysById, which calls getAssetDetailsByAssetId, which calls the API only on a cache miss.
 * The maps are never cleared here, so entries live as long as the object. updateAsset records the
 * field map before it sends the upsert.
 */
package com.belrorix.android.apis.subsystems.searchableassets.repo

import assets.AssetApi
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.features.dynamic.model.FormKeys
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetFromData
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupDetailsItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupItem
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AssetRepo {
    /**
     * Keyed by the asset objectId as a Long. Each value maps a dynamic field id to its (value,
     * selectedValues) pair. Only updateAsset writes to it.
     */
    private val dynamicFieldsCache = LinkedHashMap<Long, Map<Int, Pair<String?, String?>>>()
    /**
     * Keyed by the lookup item itself, so a hit depends on AssetLookupItem's equals and hashCode.
     */
    private var formKeysCache = LinkedHashMap<AssetLookupItem, FormKeys>()
    private var assetDetailsCache = LinkedHashMap<AssetLookupItem, AssetLookupDetailsItem>()

    /**
     * The Retrofit client is built on the first read of api, so UriComposer's URL is read once and
     * then reused.
     */
    private val apiLazy = lazy { createApi() }
    private val api: AssetApi
        get() = apiLazy.value

    private fun createApi(): AssetApi {
        // Lenient mode lets Gson accept JSON that is not strictly well formed.
        val gson = GsonBuilder()
            .setLenient()
            .create()

        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl(UriComposer().composeUrl() + "/")
            .build()
            .create(AssetApi::class.java)
    }

    /**
     * Insertion order is kept. A later field with the same id overwrites an earlier one.
     */
    private fun buildDynamicFieldMap(data: AssetFromData): Map<Int, Pair<String?, String?>> {
        val map = LinkedHashMap<Int, Pair<String?, String?>>()
        data.dynamicFields.forEach { field ->
            map[field.id] = Pair(field.value, field.selectedValues)
        }
        return map
    }

    /**
     * Only non-null keys are cached, so a missing asset is looked up again on the next call. For
     * example, an asset with templateId 7 and assetId 12 gives FormKeys(7, 12, objectType = 1).
     */
    suspend fun formKeysById(lookupItem: AssetLookupItem): FormKeys? {
        formKeysCache[lookupItem]?.let { return it }

        val details = getAssetDetailsByAssetId(lookupItem)

        val keys = if (details != null) FormKeys(
            details.templateId,
            details.assetId,
            objectType = 1)
        else null

        if (keys != null)
            formKeysCache[lookupItem] = keys

        return keys
    }

    suspend fun getAssetDetailsByAssetId(lookupItem: AssetLookupItem): AssetLookupDetailsItem? {
        // The cache read and the network call both sit inside the try. Any Throwable is printed
        // and turned into a null result, so callers see a failed request the same way as a missing
        // asset.
        try {
            assetDetailsCache[lookupItem]?.let { return it }

            val wrapper = api.getAssetDetailsByAssetId(
                HttpTransceiver.authorizationAttributes,
                orgId = ConfigurationStore.getInstance().orgId.toLong(),
                assetId = lookupItem.assetId,
                assetExternalId = lookupItem.assetExternalId
            )

            // Only the first asset in the response is used. A null or empty list returns null and
            // caches nothing.
            val details: AssetLookupDetailsItem? = wrapper.assets?.firstOrNull()
            if (details==null)
                return null

            assetDetailsCache[lookupItem] = details

            return details
        }
        catch (throwable: Throwable) {
            throwable.printStackTrace()
        }

        return null
    }

    suspend fun updateAsset(data: AssetFromData) {
        // The cache is written before the request, so it holds the new fields even if the upsert
        // throws. Errors from the upsert are not caught here and reach the caller.
        dynamicFieldsCache[data.objectId.toLong()] = buildDynamicFieldMap(data)
        api.upsertDynamicFields(
            HttpTransceiver.authorizationAttributes,
            orgId = ConfigurationStore.getInstance().orgId.toLong(),
            assetFromData = data
        )
    }
}
