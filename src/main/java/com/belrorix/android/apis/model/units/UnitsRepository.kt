/*
 * Wraps the server's unit endpoints: listing units with a cached copy on disk, querying one unit,
 * joining, leaving, removing a user and naming a team leader. Each call builds a path with
 * UriComposer, sends it through HttpTransceiver, and turns a failed request or an unparsable body
 * into null rather than an exception. Calls that change unit membership write the resulting unit
 * id, unit user id and name into ConfigurationStore's userDetails through
 * stitchUnitDataOnUserDetails. Those details are saved only while the Context held by the
 * WeakReference is still alive. joinUnit is bound once, on first use, to the endpoint matching the
 * server's API version.
 */
package com.belrorix.android.apis.model.units

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.model.configuration.ApiCompat
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.Versions
import com.belrorix.android.apis.model.mobile_user_state.UnitActiveUser
import com.belrorix.android.apis.model.mobile_user_state.UnitEntry
import com.belrorix.android.apis.model.mobile_user_state.UnitEntryExp
import com.belrorix.android.apis.model.mobile_user_state.UnitInlaySlot
import com.belrorix.android.apis.model.mobile_user_state.UnitMember
import com.belrorix.android.apis.model.mobile_user_state.getSkillIds
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.locale.Localisation
import json.JsonObjectBuilder
import util.containsSafe
import java.io.File
import java.lang.ref.WeakReference
import kotlin.reflect.KFunction1

class UnitsRepository(context: Context) {
    // Serves the cached list first (if any), then refreshes it from the server.
    fun refreshUnits(context: Context, resultLambda: (List<UnitEntry>) -> Unit): List<UnitEntry>? {
        // Holds the list most recently handed to resultLambda, so the caller gets the fresh list,
        // else the cached one, else null.
        var units: List<UnitEntry>? = null
        val localCacheFile = File(context.cacheDir, cacheFileName)

        try {
            // readText throws when no cache exists yet, so a missing or malformed cache lands in
            // the catch and the method goes straight to the network.
            val deserialiseUnitList = deSerialiseUnitList(localCacheFile.readText())
            units = deserialiseUnitList?.units
            if (units != null) resultLambda(units)
        } catch (e: Exception) {
            units = null
        }


        // On a failed request retcode is null and the cached list, if any, is returned; when both
        // cache and server succeed, resultLambda is called twice.
        val retcode = HttpTransceiver().get(
            UriComposer()
                .appendPath("Units/DynamicQuery/json/#org/#org")
                .appendQueryParameter("Profile", "UnitsForMobileUnitPicker").toString()
        ).takeIf { it.isSuccess }
        if (retcode != null) {
            val responseString = retcode.data
            if (responseString != null) {
                // The raw body replaces the cache before parsing, so the next call starts from
                // this response.
                localCacheFile.writeText(responseString)

                val deserialiseUnitList = deSerialiseUnitList(responseString)
                deserialiseUnitList?.units?.let {
                    resultLambda(it)
                    units = it
                }
            }
        }

        return units
    }

    /**
     * Takes element 0 of the response's "Units" array; a failed request, a missing array or an
     * empty array all throw inside the try and give null.
     */
    fun queryUnit(unitId: Long): UnitEntryExp? {
        val queryString = HttpTransceiver().get(
            UriComposer()
                .appendPath("Units/Query/json/#org/#org")
                .appendQueryParameter("UnitId", unitId.toString())
                .toString()
        ).takeIf { it.isSuccess }?.data
        return try {
            val first = JsonParser.parseString(queryString)
                .asJsonObject
                .getAsJsonArray("Units")
                .get(0)
            Gson().fromJson(first, UnitEntryExp::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun removeUser(userId: Long, unitId: Long): UnitEntryExp? {
        val retcode = HttpTransceiver().post(
            UriComposer().appendPath("Units/UnAssignUser/json/#org/#org").toString(),
            JsonObjectBuilder(
                    "OrganizationID" to ConfigurationStore.getInstance().orgId,
                    "UserId" to userId,
                    "UnitId" to unitId
                )
                .toString()
        ).takeIf { it.isSuccess }
        // Gson returns null for a null body, so a failed request yields a null result and a null
        // return.
        val removeUserResult = Gson().fromJson(retcode?.data, RemoveUserResult::class.java)
        val unitData = removeUserResult?.unitData
        if (unitData != null) {
            // Local unit details are cleared only when the removed user is the signed-in user and
            // the server sent back unit data.
            if (userId == ConfigurationStore.getInstance().userId) {
                stitchUnitDataOnUserDetails(null)
            }
        }
        return unitData
    }

    fun leaveUnit(): UnitEntryExp? {
        val unitId = ConfigurationStore.getInstance().userDetails.unitId
        // A unitId of zero or below means no unit (stitchUnitDataOnUserDetails stores -1 on
        // leave), so no request is sent.
        if (unitId > 0) return removeUser(ConfigurationStore.getInstance().userId, unitId)
        return null
    }

    fun matchSlots(activeUsers: List<UnitActiveUser>, matchAgainst: Map<UnitMember.ObjectType, Set<Int>>): List<UnitInlaySlot> {
        // Per user: the digests of each of their skill kinds
        val digestsByUser = activeUsers.map { user ->
            user.userId to mapOf(
                UnitMember.ObjectType.ROLE to user.titleList?.map { MatchDigest(it.id, it.name, it.iconUrl) },
                UnitMember.ObjectType.GROUP to user.departmentList?.map { MatchDigest(it.id, it.name, it.iconUrl) },
                UnitMember.ObjectType.EQUIPMENT to user.equipmentList?.map { MatchDigest(it.id, it.name, it.iconUrl) }
            )
        }.toMap()
        // Slot numbers start at 1. For each user the first skill whose id appears in matchAgainst
        // for its type supplies the slot's name and icon, with types tried in ObjectType.values()
        // order. Example: a user with role id 5 and matchAgainst[ROLE] = {5} gets that role's
        // name; with no match, MatchDigest(-1, null, null) leaves both strings empty. If two users
        // share a userId, toMap keeps the later user's digests for both.
        return activeUsers.mapIndexed { index, user ->
            val (_, name, iconUri) = UnitMember.ObjectType.values()
                .mapNotNull { type ->
                    digestsByUser[user.userId]?.get(type)?.firstOrNull { containsSafe(matchAgainst[type], it.id) }
                }
                .firstOrNull() ?: MatchDigest(-1, null, null)
            UnitInlaySlot(
                index + 1,
                iconUri ?: "",
                name ?: "",
                false,
                user.iconUrl ?: "",
                Localisation.formatName(user.firstName, user.lastName),
                user.userId,
                user.isTeamLeader)
        }
    }

    fun setTeamLeader(userId: Long): UnitEntryExp? {
        // Sends no UnitId, only the user and the leader flag.
        val retcode = HttpTransceiver().post(
            UriComposer()
                .appendPath("Units/AssignUser/json/#org/#org")
                .toString(),
            JsonObjectBuilder(
                "OrganizationID" to ConfigurationStore.getInstance().orgId,
                "UserId" to userId,
                "IsTeamLeader" to true
            ).toString()
        ).takeIf { it.isSuccess }
        // The returned unit is written into the signed-in user's details whichever userId was
        // passed.
        return Gson().fromJson(retcode?.data, UnitEntryExp::class.java)?.apply {
            stitchUnitDataOnUserDetails(this)
        }
    }


    /**
     * Every read sends a new request for the signed-in user's unit; the result is not cached.
     */
    val currentUnitDescriptor: UnitEntry?
        get() {
            val unitId = ConfigurationStore.getInstance().userDetails.unitId
            val retCode = HttpTransceiver().get(
                UriComposer()
                    .appendPath("Units/DynamicQuery/json/#org/#org")
                    .appendQueryParameter("Profile", "UnitsForMobileUnitPicker")
                    .appendQueryParameter("UnitId", unitId.toString())
                    .toString()
            ).takeIf { it.isSuccess }
            return retCode?.data?.let { deSerialiseUnitList(it)?.units?.firstOrNull() }
        }

    fun getSkillSetFrom(unitDesc: UnitEntryExp): Map<UnitMember.ObjectType, Set<Int>> {
        // Builds the per-type id sets in the shape matchSlots takes as matchAgainst.
        return UnitMember.ObjectType.values().map { it to unitDesc.getSkillIds(it) }.toMap()
    }


    /**
     * The version check runs once, on first access; later reads reuse the chosen function.
     */
    val joinUnit: KFunction1<Long, JoinUnitResponse?> by lazy {
        if (ApiCompat().compatible(Versions.API5_5)) { ::joinUnit5dot5 } else { ::joinUnitLegacy }
    }

    internal fun joinUnit5dot5(unitId: Long): JoinUnitResponse? {
        return HttpTransceiver().post(
            UriComposer().appendPath("Units/AssignUser2/json/#org/#org").toString(),
            JsonObjectBuilder("UserId" to ConfigurationStore.getInstance().userId,
                "UnitId" to unitId,
                "isPartOfUnit" to true).toString()

        ).takeIf { it.isSuccess }?.let {
            // AssignUser2 answers with an error code beside the unit, so details are updated only
            // when that code is 0 or absent.
            val fromJson = Gson().fromJson(it.data, JoinUnitResponse::class.java)
            fromJson?.apply {
                if (isSuccess()) stitchUnitDataOnUserDetails(unitData)
            }
        }
    }

    internal fun joinUnitLegacy(unitId: Long): JoinUnitResponse? {
        return HttpTransceiver().post(
            UriComposer().appendPath("Units/AssignUser/json/#org/#org").toString(),
            JsonObjectBuilder("UserId" to ConfigurationStore.getInstance().userId,
                    "UnitId" to unitId,
                    "isPartOfUnit" to true).toString()

        ).takeIf { it.isSuccess }?.let {
            // The older endpoint returns a bare unit; wrapping it leaves errorCode null, which
            // isSuccess treats as success, so any parsed unit is stitched.
            val fromJson = Gson().fromJson(it.data, UnitEntryExp::class.java)
            fromJson?.let { entry ->
                JoinUnitResponse(entry).apply {
                    if (isSuccess()) stitchUnitDataOnUserDetails(unitData)
                }
            }

        }
    }

    private fun deSerialiseUnitList(json: String?): UnitData? {
        return if (json != null) Gson().fromJson(json, UnitData::class.java) else null
    }

    private fun stitchUnitDataOnUserDetails(unitEntry: UnitEntryExp?) {
        with(ConfigurationStore.getInstance().userDetails) {
            // Null means no unit: -1 ids and an empty name are the values leaveUnit's unitId > 0
            // check relies on.
            if (unitEntry == null) {
                unitId = -1L
                unitUserId = -1L
                unitName = ""
            } else {
                unitId = unitEntry.unitId
                unitUserId = unitEntry.unitUserId
                unitName = unitEntry.name
            }
            // If the Context has been collected, the changes stay only in the in-memory
            // userDetails.
            this@UnitsRepository.context?.let { ConfigurationStore.getInstance().setUserDetails(it, this, true) }
        }
    }


    data class MatchDigest(val id: Int?, val name: String?, val iconUri: String?)
    /**
     * removeUser reads only unitData from this response.
     */
    data class RemoveUserResult(
        @SerializedName("Result")
        val success: Boolean? = false,

        @SerializedName("UnitSetUserror")
        val error: String? = "",

        @SerializedName("UnitData")
        val unitData: UnitEntryExp?
    )

    data class JoinUnitResponse(
        @SerializedName("UnitData")
        val unitData: UnitEntryExp?,

        // 0 == success
        @SerializedName("AssignUserToUnitErrorType")
        val errorCode: Int? = null
    ) {
        enum class JoinErrorType(val code: Int) {
            SUCCESS(0), EXCEEDED_CAPACITY(1), USER_DOES_NOT_MATCH_GRE(2), NONE(-1);
            companion object {
                /**
                 * A null code counts as 0, so SUCCESS; a code with no matching entry, such as 7,
                 * gives NONE.
                 */
                fun valueOf(id: Int?): JoinErrorType = (id ?: 0).let { i -> values().firstOrNull { it.code == i } ?: NONE }
            }
        }
        /**
         * A missing error code counts as success.
         */
        fun isSuccess() = (errorCode ?: 0) == 0
    }

    private data class UnitData(
        @SerializedName("Units")
        val units: List<UnitEntry>
    )

    private val cacheFileName = "UnitsCache.json"
    /**
     * Held weakly so the repository does not keep the Context alive; this is not the Context
     * passed to refreshUnits.
     */
    private val contextRef = WeakReference(context)
    private val context: Context? get() = contextRef.get()
}
