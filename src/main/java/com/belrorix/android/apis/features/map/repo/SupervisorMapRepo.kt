/*
 * Fetches the supervisor map's markers, accuracy circles and polygons for a visible map area and
 * turns each fetch into per-item change states against what the previous fetch returned.
 * getMarkers and getPolygons call the remote API through a lazily built Retrofit client, then run
 * a diff that compares the new items with entries kept in three id-keyed maps. Circles are derived
 * from markers during getMarkers, and getCircles only reads or clears that stored state, so it
 * reflects the most recent marker fetch. The companion object keeps two map navigation flags in
 * shared preferences, and init and shutdown pass straight through to the three sub-repos.
 */
package com.belrorix.android.apis.features.map.repo

import android.content.Context
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.common.toLatLng
import com.belrorix.android.apis.features.map.api.SupervisorMapApi
import com.belrorix.android.apis.features.map.model.CircleData
import com.belrorix.android.apis.features.map.model.CircleDataDelta
import com.belrorix.android.apis.features.map.model.ClassType
import com.belrorix.android.apis.features.map.model.Diff
import com.belrorix.android.apis.features.map.model.MarkerData
import com.belrorix.android.apis.features.map.model.MarkerDataDelta
import com.belrorix.android.apis.features.map.model.Markers
import com.belrorix.android.apis.features.map.model.NProjection
import com.belrorix.android.apis.features.map.model.PolygonFeature
import com.belrorix.android.apis.features.map.model.PolygonFeatureDelta
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SupervisorMapRepo(context: Context) : Repo {

    /**
     * Maps incident id to display id; filled only by getAssignId, so an incident is asked for at
     * most once per repo instance, and an empty result is cached as "" as well.
     */
    private val assignIdCache = mutableMapOf<Long, String>()
    /**
     * Last known state per clazz id; entries persist across fetches so the next fetch can label
     * them NEW, UPDATED, SUSTAIN or REMOVE.
     */
    private val markersMap: MutableMap<Long, MarkerDataDelta> = mutableMapOf()
    private val circlesMap: MutableMap<Long, CircleDataDelta> = mutableMapOf()
    private val polygonsMap: MutableMap<Long, PolygonFeatureDelta> = mutableMapOf()
    val lockRepo = LockRepo(context)
    val filtersRepo = FiltersRepo(context)
    val settingsRepo = SettingsRepo(context)

    // Adds the default transport attributes to every request
    private val httpClient = OkHttpClient.Builder().addInterceptor(
        object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val builder = chain.request().newBuilder()
                for ((key, value) in HttpTransceiver.defaultAttributes) {
                    builder.addHeader(key, value)
                }
                return chain.proceed(builder.build())
            }
        }
    ).build()

    /**
     * Built on first use. Retrofit requires the base URL to end with "/", hence the appended
     * slash; lenient Gson accepts loosely formed JSON.
     */
    private val supervisorMapApi: SupervisorMapApi by lazy {
        Retrofit.Builder()
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .setLenient().create()
                )
            )
            .baseUrl(UriComposer().composeUrl() + "/")
            .build()
            .create(SupervisorMapApi::class.java)
    }

    companion object {
        /**
         * This key is used as the preferences file name, and it is the same string as
         * PROP_IS_NAVIGATE_FROM_MENU, so that flag shares its name with its file.
         */
        private const val MAP_NAVIGATE_FROM_MENU = "isNavigateFromMenu"
        private const val PROP_IS_LANDSCAPE_SHOW_MENU = "isLandscapeShowMap"
        private const val PROP_IS_NAVIGATE_FROM_MENU = "isNavigateFromMenu"

        fun isLandscapeShowMap(context: Context): Boolean {
            return context.getSharedPreferences(
                MAP_NAVIGATE_FROM_MENU,
                Context.MODE_PRIVATE
            ).getBoolean(PROP_IS_LANDSCAPE_SHOW_MENU, false)
        }

        fun isNavigateFromMenu(context: Context): Boolean {
            return context.getSharedPreferences(
                MAP_NAVIGATE_FROM_MENU,
                Context.MODE_PRIVATE
            ).getBoolean(PROP_IS_NAVIGATE_FROM_MENU, false)
        }

        /**
         * Despite the parameter name, the value is written under the landscape key; both setters
         * default to false.
         */
        fun setLandscapeShowMap(context: Context, isNavigateFromMenu: Boolean = false) {
            context.getSharedPreferences(
                MAP_NAVIGATE_FROM_MENU,
                Context.MODE_PRIVATE
            ).edit().putBoolean(PROP_IS_LANDSCAPE_SHOW_MENU, isNavigateFromMenu).apply()
        }

        fun setNavigateFromMenu(context: Context, isNavigateFromMenu: Boolean = false) {
            context.getSharedPreferences(
                MAP_NAVIGATE_FROM_MENU,
                Context.MODE_PRIVATE
            ).edit().putBoolean(PROP_IS_NAVIGATE_FROM_MENU, isNavigateFromMenu).apply()
        }
    }

    /*
        assignedId should replace clazz.id for display purposes.
        for missions it is fetched from the server when org config 237 is "1".
     */
    private suspend fun attachAssignId(markers: Markers) {
        // Read once per call, so every marker in this batch uses the same setting; any value other
        // than "1", including a missing one, disables the lookup.
        val useAssignId = ConfigurationStore.getInstance().orgConfigs[CommonConsts.OrgConfigs.IS_SHOW_ASSIGNED_ID].equals("1")
        markers.markerData.forEach {
            it.properties?.clazz?.id?.let { clazzId ->
                val assignId = if (it.getClassType() == ClassType.Mission && useAssignId) {
                    getAssignId(clazzId)
                } else {
                    clazzId.toString()
                }
                it.properties?.clazz?.assignId = assignId
            }
        }
    }

    private suspend fun getAssignId(incidentId: Long): String? {
        // A cached "" or null is returned as is, without asking the server again.
        if (assignIdCache.containsKey(incidentId)) return assignIdCache[incidentId]
        val incidentResponse = supervisorMapApi.getIncident(
            authorization = HttpTransceiver.authorizationAttributes,
            org = ConfigurationStore.getInstance().orgId,
            incidentId = incidentId,
            showIncidentDetails = true
        )
        // Uses the first query response only; a missing details section or assignedId falls back
        // to the id as text, and an empty response list stores "".
        assignIdCache[incidentId] =
            if (incidentResponse.incidentQueryResponses.isNotEmpty()) incidentResponse.incidentQueryResponses[0].incidentDetailsSection?.assignedId
                ?: incidentId.toString() else ""
        return assignIdCache[incidentId]
    }

    private fun hasChanged(
        newPolygonFeature: PolygonFeature,
        orgPolygonFeature: PolygonFeature
    ): Boolean {
        return false
    }

    /**
     * A marker with no previous data counts as unchanged. A missing or unconvertible new geometry
     * counts as changed; otherwise only the position is compared, e.g. the same lat/lng gives
     * false.
     */
    private fun hasChanged(newMarkerData: MarkerData, orgMarkerData: MarkerData?): Boolean {
        return if (orgMarkerData == null) {
            false
        } else {
            newMarkerData.markerGeometry?.let { nmdgeo ->
                nmdgeo.toLatLng()?.let { latLng ->
                    latLng != orgMarkerData.markerGeometry?.toLatLng()
                }
            } ?: true
        }
    }

    private fun hasChanged(newCircleData: CircleData, orgCircleData: CircleData?): Boolean {
        // Unchanged only when accuracy matches and both positions convert and are equal; no
        // previous circle, or a null position on either side, counts as changed.
        if (orgCircleData != null) {
            if (newCircleData.properties?.accuracy == orgCircleData.properties?.accuracy
                && newCircleData.markerGeometry?.toLatLng()
                    ?.equals(orgCircleData.markerGeometry?.toLatLng()) == true
            )
                return false
        }
        return true
    }

    // Copies a known positive accuracy onto markers of the same id that came back with 0
    private fun serverBugFixPatch(markers: Markers) {
        // First pass collects a positive accuracy per id (the last one wins if several differ);
        // second pass fills zero or null accuracies of the same id. Example: two entries with id 7
        // and accuracy 0.0 and 12.5 both end with 12.5.
        val map = mutableMapOf<Long, Double>()
        markers.markerData.forEach {
            val id = it.properties?.clazz?.id ?: return@forEach
            val accuracy = it.properties?.accuracy ?: 0.0
            if (accuracy > 0) map[id] = accuracy
        }

        markers.markerData.forEach {
            val id = it.properties?.clazz?.id ?: return@forEach
            val accuracy = it.properties?.accuracy ?: 0.0
            if (accuracy == 0.0 && map.containsKey(id))
                it.properties?.accuracy = map[id] ?: 0.0
        }
    }

    private fun markerDataDelta(markerDataList: List<MarkerData>): List<MarkerDataDelta> {
        // Every stored entry is reset first so that, after the incoming list is applied, anything
        // still UNDEFINED was absent from this fetch.
        markersMap.forEach {
            it.value.diff = Diff.UNDEFINED
        }

        markerDataList.forEach {
            // Markers without a clazz id are skipped entirely. If the list repeats an id, the
            // later entry wins and is compared against the earlier one just stored.
            val id = it.properties?.clazz?.id ?: return@forEach
            if (markersMap.containsKey(id)) {
                val cd = markersMap[id]?.markerData
                if (hasChanged(it, cd)) {
                    markersMap[id] = MarkerDataDelta(it, Diff.UPDATED)
                } else {
                    markersMap[id] = MarkerDataDelta(it, Diff.SUSTAIN)
                }
            } else {
                markersMap[id] = MarkerDataDelta(it, Diff.NEW)
            }
        }

        // Removed entries stay in the map, so they are reported as REMOVE again on every later
        // fetch that still omits them.
        markersMap.forEach {
            if (it.value.diff == Diff.UNDEFINED)
                it.value.diff = Diff.REMOVE
        }

        return markersMap.values.toList()
    }

    private fun circlesDataDelta(markerDataList: List<MarkerData>): List<CircleDataDelta> {
        circlesMap.forEach {
            it.value.diff = Diff.UNDEFINED
        }

        markerDataList.forEach {
            val id = it.properties?.clazz?.id ?: return@forEach
            if (circlesMap.containsKey(id)) {
                // Compares a fresh circle built from the marker with the stored circle; a new
                // circle is built again for the stored delta.
                val cd = it.toCircleData()
                val includeAccuracyCircle = circlesMap[id]?.circleData
                if (hasChanged(cd, includeAccuracyCircle)) {
                    circlesMap[id] = CircleDataDelta(it.toCircleData(), Diff.UPDATED)
                } else {
                    circlesMap[id] = CircleDataDelta(it.toCircleData(), Diff.SUSTAIN)
                }
            } else {
                circlesMap[id] = CircleDataDelta(it.toCircleData(), Diff.NEW)
            }
        }

        circlesMap.forEach {
            if (it.value.diff == Diff.UNDEFINED)
                it.value.diff = Diff.REMOVE
        }

        return circlesMap.values.toList()
    }

    private fun polygonFeatureDelta(polygonFeatures: List<PolygonFeature>): List<PolygonFeatureDelta> {
        polygonsMap.forEach {
            it.value.diff = Diff.UNDEFINED
        }

        polygonFeatures.forEach {
            // Polygons are never labelled UPDATED here: an id seen before is always SUSTAIN.
            val id = it.id
            if (polygonsMap.containsKey(id)) {
                polygonsMap[id] = PolygonFeatureDelta(it, Diff.SUSTAIN)
            } else {
                polygonsMap[id] = PolygonFeatureDelta(it, Diff.NEW)
            }
        }

        polygonsMap.forEach {
            if (it.value.diff == Diff.UNDEFINED)
                it.value.diff = Diff.REMOVE
        }

        return polygonsMap.values.toList()
    }

    suspend fun getMarkers(projection: NProjection): List<MarkerDataDelta> {
        val configurationStore = ConfigurationStore.getInstance()
        val filter = filtersRepo.getFilters()
        val markers = supervisorMapApi.getSupervisorMap(
            HttpTransceiver.authorizationAttributes,
            configurationStore.orgId,
            configurationStore.userDetails.userId,
            northEastCornerLat = projection.northEastCornerLat,
            northEastCornerLong = projection.northEastCornerLong,
            southWestCornerLat = projection.southWestCornerLat, southWestCornerLong = projection.southWestCornerLong,
            showIncidents = filter?.showIncidents ?: false,
            showResponder = filter?.showResponder ?: false,
            showUsers = filter?.showUsers ?: false,
            showAssets = filter?.showAssets ?: false,
            showUnits = filter?.showUnits ?: false,
            showPois = filter?.showPois ?: false
        )
        // Runs before the diffs so stored markers and the circles derived from them carry the
        // patched accuracy.
        serverBugFixPatch(markers)

        // Done before diffing so the MarkerData kept in markersMap already carries assignId. It
        // may make one network call per uncached mission.
        attachAssignId(markers)

        // The circle diff runs for its side effect on circlesMap; its result is read later through
        // getCircles.
        return markerDataDelta(markers.markerData)
            .also {
                circlesDataDelta(markers.markerData)
            }
    }

    suspend fun getPolygons(projection: NProjection): List<PolygonFeatureDelta> {
        val configurationStore = ConfigurationStore.getInstance()
        // With the polygon filter off no request is made, and the empty list turns every stored
        // polygon into REMOVE.
        val polygonFeatures = if (filtersRepo.getFilter(R.string.polygonFilter)) {
            supervisorMapApi.getPolygons(
                HttpTransceiver.authorizationAttributes, configurationStore.orgId,
                northEastCornerLat = projection.northEastCornerLat,
                northEastCornerLong = projection.northEastCornerLong,
                southWestCornerLat = projection.southWestCornerLat,
                southWestCornerLong = projection.southWestCornerLong
            ).features
        } else emptyList()

        return polygonFeatureDelta(polygonFeatures)
    }

    /**
     * Passing false marks all stored circles REMOVE; the next getMarkers resets them through
     * circlesDataDelta. Passing true returns the states from the last marker fetch unchanged.
     */
    fun getCircles(includeCircles: Boolean): List<CircleDataDelta> {
        if (!includeCircles) {
            circlesMap.forEach {
                it.value.diff = Diff.REMOVE
            }
        }
        return circlesMap.values.toList()
    }

    /**
     * The sub-repos start in the same order they are later shut down.
     */
    override suspend fun init() {
        lockRepo.init()
        filtersRepo.init()
        settingsRepo.init()
    }

    override suspend fun shutdown() {
        lockRepo.shutdown()
        filtersRepo.shutdown()
        settingsRepo.shutdown()
    }

}
