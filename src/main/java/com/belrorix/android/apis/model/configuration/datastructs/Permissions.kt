/*
 * Keeps a set of granted permission ids read from a JSON array and answers grant checks for named
 * permissions. A process-wide override table is consulted before the set. fromJson fills the set,
 * isGranted looks up an enum constant's id after checking the shared DebugShadow, and toJson
 * writes the set back as a sorted array. The set starts with a placeholder entry, and fromJson
 * only adds to it, so repeated calls merge results rather than replace them.
 */
package com.belrorix.android.apis.model.configuration.datastructs

import org.json.JSONArray

class Permissions() {
    /**
     * Starts with one entry that no PermissionIds id equals, so a fresh instance grants nothing
     * except what the shadow forces.
     */
    private val permissionMap = hashSetOf(ALWAYS_GRANTED_PLACEHOLDER)
    fun fromJson(jsonArray: JSONArray): Permissions {
        for (i in 0 until jsonArray.length()) {
            // Entries that optInt cannot read as an int become -1, which no enum id matches;
            // duplicates collapse because the set keeps one copy of each id.
            permissionMap.add(jsonArray.optInt(i, -1))
        }
        return this
    }

    /**
     * A forced value in the shared shadow wins over the set. For example, forcing
     * isDebugPermission to false makes this false even when 1119 was received; removing the
     * override falls back to the set.
     */
    fun isGranted(permission: PermissionIds): Boolean =
        debugShadow.get(permission) ?: permissionMap.contains(permission.id)

    fun toJson(): JSONArray {
        val array = JSONArray()
        // Negatives such as the -1 from unreadable entries are dropped, but the placeholder is
        // non-negative, so it is written out as the last element after sorting.
        permissionMap.filter { it >= 0 }.sorted().forEach {
            array.put(it)
        }
        return array
    }

    /**
     * Holds per-permission overrides; passing null to set removes the entry rather than storing
     * it, so get returns null only for permissions with no forced value.
     */
    class DebugShadow {
        private val force = HashMap<PermissionIds, Boolean>()
        fun clear() = force.clear()
        fun set(permissionId: PermissionIds, forced: Boolean?) {
            if (forced != null)
                force[permissionId] = forced
            else
                force.remove(permissionId)
        }

        fun get(permissionId: PermissionIds): Boolean? = force[permissionId]
    }

    companion object {
        /**
         * A single instance shared by every Permissions object, so forcing a value affects all of
         * them until it is cleared or reset.
         */
        val debugShadow = DebugShadow()

        private const val ALWAYS_GRANTED_PLACEHOLDER = Int.MAX_VALUE
    }

    /**
     * Each constant carries the numeric id looked up in the received set; the ids are not
     * contiguous and are not listed in strict order.
     */
    enum class PermissionIds(internal val id: Int) {
        isAbleToSeeReporter(800),
        isSosRoleEnabled(801),
        isResponderRoleEnabled(802),
        isOfflinePermission(803),
        isOpenEventOtherLocationPermission(806),
        isOpenEventWithAutoDispatchPermission(807),
        isOpenEventWithSelfDispatchPermission(808),
        isRegularReportPermission(809),
        isSupervisorPermission(810, ),
        isViewMessagesPermission(811),
        isActiveRescuePermission(812),
        isAllowedToSeeUnits(813),

        isAllowStaticMode(1103),

        isAllowedToOpenClosedIncidents(1105),

        isShowingSituationOption(1114),
        isAllowedToDisplayUsersForSOS(1115),
        isAllowedToDisplayIncidentsForSOS(1116),
        isAllowedToAccessClosedIncidentsTabs(1118),

        isDebugPermission(1119),

        isEnableCommunicationOnRoutine(1121),
        isAllowCancelIncidentFromMobilePermission(1124),
        isAllowedToSendMessages(1125),
        isProtectIncidentsAndMessagesWithPassCode(1126),
        isAllowedContactScreen(1128),
        isStrongPasswordPermission(1129),
        isGoingForegroundOnBoot(1131),
        isAllowedToSearchAddAssetsInIncident(1132),
        isAllowedToUsePttInMobile(1135),
        isLDUserPTTFeature(1136),
        isAllowedToDisableEquipmentAndTitles(1138),
        isAllowedToAddIncidentComment(1139),
        isSearchAllAssets(1141),
        isSupervisorAllowedToJoinIncidents(1142),
        isSearchOnlyInUserPolygonsAssets(1143),
        isAllowedToAddForms(1145),
        isAllowedToModifyTimeOrLocationAssetLogUpdate(1147),
        allowResponderToEditAllDoneIncidents(1148),

        isAllowAccessToIncidentLog(1150),
        showEscortOnSideMenu(1152),

        isAllowedToChangePassword(1154),

        isAllowedToUsePttInSos(1157),
        isAllowedToSeeJournal(1160),
        isAllowedToChangeMobility(1164),
        isAbleToSeeCmsOnDashboard(1166),

        isAllowedToRefuseLocationOnMessages(1167),
        shouldSkipEula(1168),
        showPolicy(1169),
        showPolicyOnDashboard(1170),

        showQrScannerAsDefaultAssetLookup(1171),
        showQrScannerOnDashboard(1172),

        userCanDeleteLocationsNotSharedWithServer(1173),

        shouldUseBtProximity(1175),

        isAssetUsersLookupAllowed(1178),

        isSupportVideoInReporter(1176),
        show3rdAssetSearch(1179),
        allowPassiveMonitoredReporterLocationPermission(1180),
        shouldShowMapUrl(1181),
        shouldNavigatePolicyScreen(1182),
        isSupportCallInReporter(1189)


    }
}
