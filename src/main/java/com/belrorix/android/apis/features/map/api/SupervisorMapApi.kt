/*
 * Declares Retrofit suspend endpoints for a map view: polygons and markers inside a bounding box
 * given by its north-east and south-west corners, and the data of one incident. Each call takes
 * the Authorization header value from the caller and returns the response body decoded into
 * Polygons, Markers or IncidentData. The {org} placeholder appears twice in each path and is
 * filled by the one org argument, so both segments always hold the same value.
 */
package com.belrorix.android.apis.features.map.api

import com.belrorix.android.apis.features.map.model.IncidentData
import com.belrorix.android.apis.features.map.model.Markers
import com.belrorix.android.apis.features.map.model.Polygons
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface SupervisorMapApi {

    /**
     * Retrofit leaves out a query parameter whose value is null, so passing null drops
     * DispatchFilterPolicy or GeoJson from the URL, while limit is never null and defaults to 50.
     */
    @GET(value = "Polygon/DynamicQueryOrganizationPolygons2/json/{org}/{org}")
    suspend fun getPolygons(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "org") org: Long,
        @Query(value = "northEastCornerLat") northEastCornerLat: Double,
        @Query(value = "northEastCornerLong") northEastCornerLong: Double,
        @Query(value = "southWestCornerLat") southWestCornerLat: Double,
        @Query(value = "southWestCornerLong") southWestCornerLong: Double,
        @Query(value = "DispatchFilterPolicy") dispatchFilterPolicy: Int? = 1,
        @Query(value = "GeoJson") geoJson: Boolean? = true,
        @Query(value = "limit") limit: Int = 50
    ): Polygons

    /**
     * Each Show flag defaults to true; passing null leaves that parameter out of the query.
     */
    @GET(value = "incident/GetSupervisorMap2/json/{org}/{org}")
    suspend fun getSupervisorMap(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "org") org: Long,
        @Query(value = "userid") userId: Long,
        @Query(value = "northEastCornerLat") northEastCornerLat: Double,
        @Query(value = "northEastCornerLong") northEastCornerLong: Double,
        @Query(value = "southWestCornerLat") southWestCornerLat: Double,
        @Query(value = "southWestCornerLong") southWestCornerLong: Double,
        @Query(value = "ShowIncidents") showIncidents: Boolean? = true,
        @Query(value = "ShowResponder") showResponder: Boolean? = true,
        @Query(value = "ShowUsers") showUsers: Boolean? = true,
        @Query(value = "ShowUnits") showUnits: Boolean? = true,
        @Query(value = "ShowAssets") showAssets: Boolean? = true,
        @Query(value = "ShowPois") showPois: Boolean? = true,
    ): Markers

    @GET(value = "incident/Query3/json/{org}/{org}")
    suspend fun getIncident(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "org") org: Long,
        @Query(value = "incidentID") incidentId: Long,
        @Query(value = "ShowIncidentDetails") showIncidentDetails: Boolean = true,
    ): IncidentData
}
