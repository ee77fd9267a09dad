/*
 * Builds asset search requests to a remote endpoint, parses the JSON reply into asset items and
 * keeps the latest outcome. search runs a text query and searchNearby a location-based one; each
 * composes a URL with UriComposer, adds the device position from LocationFacade when one is known,
 * sends it with HttpTransceiver and maps the Assets array with Gson. Both store their result in
 * lastResults, which clearResults resets, and a null response yields an empty SearchResults with
 * total 0.
 */
package com.belrorix.android.apis.subsystems.searchableassets.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.model.transport.asHttpRc
import com.belrorix.android.apis.model.transport.takeIfSuccess
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupDetailsItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupListItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupUserItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetSource
import java.util.Locale

class SearchInterface(private val context: Context) {

    companion object {
        const val DEFAULT_ITEM_COUNT = 8

        @Suppress("BooleanPrecedence")
        private val SEARCH_POLICY_FLAGS = SearchPolicy()
    }

    class SearchTerms(val searchTerm: String = "")

    /**
     * Results of one query; searchTerm is private, so callers only read results and totalResults.
     */
    data class SearchResults(
        private val searchTerm: SearchTerms? = null,
        val results: List<AssetLookupItem>,
        val totalResults: Int,
    ) {
        /**
         * Empty value used as the initial state, after clearResults and whenever no response is
         * available.
         */
        constructor() : this(SearchTerms(), emptyList(), 0)
    }

    /**
     * Shared by search, searchNearby and clearResults; each call replaces it.
     */
    private var lastResults = SearchResults()

    /**
     * range selects the page: its first index becomes start and its inclusive length becomes
     * Limit, so 8..15 asks for 8 items from offset 8.
     */
    fun search(searchTerms: SearchTerms, range: IntRange, external: Boolean = false): SearchResults {
        val permissionProfileResolver = PermissionProfileResolver()

        // Lowercasing with a fixed English locale keeps the query text the same whatever the
        // device locale is.
        val searchString = searchTerms.searchTerm.lowercase(Locale.ENGLISH)

        val locationProvider = LocationFacade.get(context)
        val lastLocation = locationProvider.bestLocation()
        // SearchPolicy is 3 (assets and users), or 7 when the permission profile limits search to
        // the user's polygons, which adds the external bit 4.
        val searchAssetsUrl = UriComposer()
            .appendPath("assets/search/json/#org/#org")
            .appendQueryParameter("text", searchString)
            .appendQueryParameter(
                "SearchPolicy",
                SEARCH_POLICY_FLAGS.combinedFlags(permissionProfileResolver.isSearchOnlyInUserPolygonsAssets())
                    .toString(),
            )
            .appendQueryParameter("start", "${range.first}")
            .appendQueryParameter("Limit", "${range.rangeLength()}")
            .appendQueryParameter("FilterByTypeConfig", "true")
            .appendQueryParameter("callSource", "android")

        // Sends 4 for external searches and 1 otherwise; the Users value 2 is not chosen here.
        val searchTypeValue = (if (external) BitwiseAssetSearchSource.External else BitwiseAssetSearchSource.Assets).value
        searchAssetsUrl.appendQueryParameter("bitwiseAssetSearchSource", "$searchTypeValue")

        // Coordinates go in only when a position is known, so otherwise the server receives no lat
        // or long.
        if (lastLocation != null) {
            searchAssetsUrl
                .appendQueryParameter("lat", "${lastLocation.latitude}")
                .appendQueryParameter("long", "${lastLocation.longitude}")
        }

        val searchResponse = HttpTransceiver().get(searchAssetsUrl.toString()).asHttpRc.takeIfSuccess

        val searchResult = searchResponse?.let {
            val gson = Gson()
            val apiResult = JsonParser.parseString(it.data).asJsonObject
            val searchTotal = apiResult.get("Total")?.asInt ?: 0
            val searchAssets = apiResult.get("Assets")?.asJsonArray
            val searchList = searchAssets?.map { it.asJsonObject }?.map {
                // AssetSource 1 marks a user entry, parsed as AssetLookupUserItem; every other
                // value is parsed as a list item, and each item is tagged with its source after
                // parsing.
                if (it.get("AssetSource").asInt == 1) {
                    gson.fromJson(it, AssetLookupUserItem::class.java).apply {
                        setAssetSource(AssetSource.User)
                    }
                } else {
                    gson.fromJson(it, AssetLookupListItem::class.java).apply {
                        setAssetSource(AssetSource.Item)
                    }
                }
            }

            // When the Assets array is present, the total is the number of parsed items, not the
            // server's Total; Total is used only when Assets is absent, giving an empty list with
            // that count.
            SearchResults(
                totalResults = searchList?.size ?: searchTotal,
                searchTerm = searchTerms,
                results = searchList ?: emptyList(),
            )
        }

        // A null searchResponse leaves an empty result with total 0.
        lastResults = searchResult ?: SearchResults()

        return lastResults
    }

    /**
     * Queries assets around the device instead of by text, paging with startrow and Limit taken
     * from range as search does.
     */
    fun searchNearby(range: IntRange, external: Boolean): SearchResults {
        var nearbyResult: SearchResults? = null
        val locationProvider = LocationFacade.get(context)
        // Falls back to bestLocation(100) when the plain call returns null; if both are null the
        // request carries no coordinates.
        val lastLocation = locationProvider.bestLocation() ?: LocationFacade.get(context).bestLocation(100)
        val searchAssetsUrl = UriComposer()
            .appendPath("Assets/Query/json/#org/#org")
            .appendQueryParameter("LimitToUserPolygon", "false")
            .appendQueryParameter("startrow", "${range.first}")
            .appendQueryParameter("Limit", "${range.rangeLength()}")
            .appendQueryParameter("FilterByTypeConfig", "true")
            .appendQueryParameter("callSource", "android")
        // This endpoint takes latitude and longitude, where search sends lat and long.
        if (lastLocation != null) {
            searchAssetsUrl
                .appendQueryParameter("latitude", "${lastLocation.latitude}")
                .appendQueryParameter("longitude", "${lastLocation.longitude}")
        }

        val searchResponse = HttpTransceiver().get(searchAssetsUrl.toString()).asHttpRc.takeIfSuccess
        if (searchResponse != null) {
            val gson = Gson()

            val apiResult = JsonParser.parseString(searchResponse.data).asJsonObject
            var nearbySearchTotal = apiResult.get("Total")?.asInt ?: 0
            val nearbySearchAssets = apiResult.get("Assets")?.asJsonArray
            var nearbyResults = nearbySearchAssets?.map { it.asJsonObject }?.map {
                val asset = gson.fromJson(it, AssetLookupDetailsItem::class.java)
                asset.setAssetSource(AssetSource.NearBy)

                asset
            }

            nearbyResults?.let {
                // keep only assets with non-zero coordinates
                val withCoordinates = it.filter { asset ->
                    val item = asset as AssetLookupDetailsItem
                    // A null or exactly 0.0 latitude or longitude drops the asset; for example 8
                    // returned items with 3 at 0.0 leave 5 items and a total of 5, whatever Total
                    // said.
                    item.latitude?.let { latitude -> latitude != 0.0 } == true &&
                        item.longitude?.let { longitude -> longitude != 0.0 } == true
                }

                // without a location, the distance is marked with -999.00
                if (lastLocation == null) {
                    withCoordinates.forEach { asset ->
                        (asset as AssetLookupDetailsItem).distance = -999.00
                    }
                }

                // the total is the number of kept assets
                nearbySearchTotal = withCoordinates.size
                nearbyResults = withCoordinates
            }

            nearbyResult = SearchResults(
                searchTerm = null,
                results = nearbyResults ?: emptyList(),
                totalResults = nearbySearchTotal,
            )
        }

        // Without a successful response, lastResults becomes empty rather than keeping the
        // previous result.
        lastResults = nearbyResult ?: SearchResults()

        return lastResults
    }

    fun clearResults() {
        lastResults = SearchResults()
    }

    /**
     * Inclusive range: with start 0 and last 7 the length is 8; an empty range gives 0.
     */
    private fun IntRange.rangeLength(): Int = when {
        this.isEmpty() ->
            0
        else ->
            this.last.toInt() - this.start.toInt() + 1
    }

    enum class BitwiseAssetSearchSource(val value: Int) {
        Assets(1),
        Users(2),
        External(4),
    }

    class SearchPolicy {
        private val assetFlag = 1 shl 0
        private val userFlag = 1 shl 1
        private val externalFlag = 1 shl 2

        /**
         * Assets and users are always set; the external bit is added only for the user-polygon
         * restriction.
         */
        fun combinedFlags(isSearchOnlyInUserPolygonsAssets: Boolean): Int {
            var flags = assetFlag or userFlag
            if (isSearchOnlyInUserPolygonsAssets) {
                flags = flags or externalFlag
            }
            return flags
        }
    }
}
