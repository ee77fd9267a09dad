/*
 * Answers feature-access questions for the app by combining per-user permission grants with
 * organization configuration values. Most instance members funnel through isGranted, which checks
 * a PermissionIds entry against the permissions of the UserDetails the resolver holds. Derived
 * members such as isSosOnly, isPassive and the getShouldRequest…Permissions group combine several
 * of those checks with boolean logic. Companion functions and a few instance members instead read
 * ConfigurationStore.getInstance() each time they run, so their answers follow the store rather
 * than the resolver's captured user.
 */
package com.belrorix.android.apis.model.configuration.permresolvers

import android.content.Context
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.Permissions.PermissionIds
import com.belrorix.android.apis.model.configuration.datastructs.UploadImageResolution
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.storage.Prefs

/**
 * Permission checks use the UserDetails captured at construction. Members that read org flags go
 * to ConfigurationStore.getInstance() at call time instead.
 */
class PermissionProfileResolver(private val userDetails: UserDetails) {

    /**
     * Captures the userDetails reference the store holds right now; if the store later replaces
     * its userDetails, this resolver keeps the earlier one.
     */
    constructor(): this(ConfigurationStore.getInstance().userDetails)
    /**
     * Obtains the store through restoreAndGet with the Context rather than getInstance, then
     * captures its userDetails the same way.
     */
    constructor(context: Context): this(ConfigurationStore.restoreAndGet(context).userDetails)

    val isSosRoleEnabled: Boolean
        get() = isGranted(PermissionIds.isSosRoleEnabled)

    /**
     * Every permission-based instance check ends here, so changing this lookup changes all of
     * them, including the derived role combinations below.
     */
    fun isGranted(permissionId: PermissionIds): Boolean {
        return userDetails.permissions.isGranted(permissionId)
    }

    fun isAllowedToSetContacts(): Boolean {
        return isGranted(PermissionIds.isAllowedContactScreen)
    }

    val isResponderRoleEnabled: Boolean
        get() = isGranted(PermissionIds.isResponderRoleEnabled)

    /**
     * Needs the SOS role on, the responder role off and no reporter permission. Example: SOS on,
     * responder off, reporter on gives isSosNoResponder true but isSosOnly false.
     */
    val isSosOnly: Boolean
        get() = isSosNoResponder && !isReporterPermission()

    val isSosNoResponder: Boolean
        get() = (isSosRoleEnabled) && !isResponderRoleEnabled

    /**
     * Same value as isResponderRoleEnabled; maySendLocations reads it through this name.
     */
    val isResponder
        get() = isResponderRoleEnabled

    fun isAllowedToSeeJournal(): Boolean {
        return isGranted(PermissionIds.isAllowedToSeeJournal)
    }

    fun isAllowedToChangePassword(): Boolean {
        return isGranted(PermissionIds.isAllowedToChangePassword)
    }

    fun isStrongPasswordPolicy(): Boolean {
        return isGranted(PermissionIds.isStrongPasswordPermission)
    }

    fun getShouldUseBtProximity(): Boolean {
        return isGranted(PermissionIds.shouldUseBtProximity)
    }

    fun isOpenEventOtherLocationPermission(): Boolean {
        return isGranted(PermissionIds.isOpenEventOtherLocationPermission)
    }

    fun isAllowedToChangeMobility(): Boolean {
        return isGranted(PermissionIds.isAllowedToChangeMobility)
    }

    fun isAllowedToRefuseLocationOnMessages(): Boolean {
        return isGranted(PermissionIds.isAllowedToRefuseLocationOnMessages)
    }

    fun isAllowedToUsePtt(): Boolean {
        return isGranted(PermissionIds.isAllowedToUsePttInMobile)
    }

    fun isAllowedToUsePttInSos(): Boolean {
        return isGranted(PermissionIds.isAllowedToUsePttInSos)
    }

    fun isProtectedByPatternPin(): Boolean {
        return isGranted(PermissionIds.isProtectIncidentsAndMessagesWithPassCode)
    }

    fun canSeeIncidentsInMap(): Boolean {
        return isGranted(PermissionIds.isAllowedToDisplayIncidentsForSOS)
    }

    fun canSeeUsersInMap(): Boolean {
        return isGranted(PermissionIds.isAllowedToDisplayUsersForSOS)
    }

    fun shouldShowSituationScreen(): Boolean {
        return isGranted(PermissionIds.isShowingSituationOption)
    }

    fun getShouldShowMapUrl(): Boolean {
        return isGranted(PermissionIds.shouldShowMapUrl)
    }

    fun getShouldShowPolicyScreen(): Boolean {
        return isGranted(PermissionIds.showPolicy)
    }

    fun isSupportVideoInReporter(): Boolean {
        return isGranted(PermissionIds.isSupportVideoInReporter)
    }

    fun isActiveRescuePermission(): Boolean {
        return isGranted(PermissionIds.isActiveRescuePermission)
    }

    fun maySendMessages(): Boolean {
        return isGranted(PermissionIds.isAllowedToSendMessages)
    }

    fun isOfflinePermission(): Boolean {
        return isGranted(PermissionIds.isOfflinePermission)
    }

    /**
     * Any one of the four is enough; asset lookup counts when either asset search permission is
     * granted.
     */
    fun getShouldRequestPhoneCallPermissions(): Boolean {
        return isSosRoleEnabled || isReporterPermission() || isResponderRoleEnabled || isAllowedToSeeAssetLookup()
    }

    /**
     * Always the negation of maySendLocations, because isResponder equals isResponderRoleEnabled
     * and both combine it with isActiveRescuePermission.
     */
    val isPassive: Boolean
        get() = (!isResponderRoleEnabled) && !isActiveRescuePermission()

    fun isReporterPermission(): Boolean {
        return isGranted(PermissionIds.isAbleToSeeReporter)
    }

    fun isDebugPermission(): Boolean {
        return isGranted(PermissionIds.isDebugPermission)
    }

    fun isRegularReport(): Boolean {
        return isGranted(PermissionIds.isRegularReportPermission)
    }

    fun isViewMessagesPermission(): Boolean {
        return isGranted(PermissionIds.isViewMessagesPermission)
    }

    fun maySendLocations(): Boolean {
        return isResponder || isActiveRescuePermission()
    }

    fun isSupervisor(): Boolean {
        return isGranted(PermissionIds.isSupervisorPermission)
    }

    /**
     * The responder role overrides both others. Example: reporter on and responder on gives false;
     * SOS on and responder off gives true.
     */
    fun isSosOrReporterConfiguration(): Boolean = ((isSosRoleEnabled) || (isReporterPermission())) && (!isResponderRoleEnabled)

    /**
     * Returns true whatever the captured userDetails contain.
     */
    fun isProfilePermission(): Boolean {
        return true
    }

    fun isLocationWhileUsingApp(): Boolean {
        return ConfigurationStore.getInstance().orgConfigs.flagCheck(CommonConsts.OrgConfigs.IS_LOCATION_ONLY_WHILE_USING)
    }

    /**
     * Exactly the negation of isLocationWhileUsingApp, read from the same org flag at call time,
     * so for a given store state exactly one of the two is true.
     */
    fun isLocationAlways(): Boolean {
        return !ConfigurationStore.getInstance().orgConfigs.flagCheck(CommonConsts.OrgConfigs.IS_LOCATION_ONLY_WHILE_USING)
    }

    fun isDisplayPolicyInApp(): Boolean {
        return isGranted(PermissionIds.showPolicyOnDashboard)
    }

    fun isDisplayQrScannerOnApp(): Boolean {
        return isGranted(PermissionIds.showQrScannerOnDashboard)
    }

    fun isDefaultAssetSearchQrScannerScreen(): Boolean {
        return isGranted(PermissionIds.showQrScannerAsDefaultAssetLookup)
    }

    /**
     * Either search-all or search-only-in-user-polygons grants lookup;
     * isSearchOnlyInUserPolygonsAssets reports the narrower one alone.
     */
    fun isAllowedToSeeAssetLookup(): Boolean {
        return isGranted(PermissionIds.isSearchAllAssets) || isGranted(PermissionIds.isSearchOnlyInUserPolygonsAssets)
    }

    fun isAssetUsersLookupAllowed(): Boolean {
        return isGranted(PermissionIds.isAssetUsersLookupAllowed)
    }

    fun is3rdAssetSearchAllowed(): Boolean {
        return isGranted(PermissionIds.show3rdAssetSearch)
    }

    fun isAllowedToSearchAddAssetsInIncident(): Boolean {
        return isGranted(PermissionIds.isAllowedToSearchAddAssetsInIncident)
    }

    fun isSearchOnlyInUserPolygonsAssets(): Boolean {
        return isGranted(PermissionIds.isSearchOnlyInUserPolygonsAssets)
    }

    fun isAllowedToSeeUnits(): Boolean {
        // Needs both the org flag and the user permission. The same flag also drives
        // shouldDisplayContactsOnDashboards.
        return ConfigurationStore.getInstance().orgConfigs.flagCheck(CommonConsts.OrgConfigs.ENABLE_UNITS) && isGranted(PermissionIds.isAllowedToSeeUnits)
    }

    fun isAllowedToViewClosedIncidents(): Boolean {
        return isGranted(PermissionIds.isAllowedToOpenClosedIncidents)
    }

    fun canViewTabsForClosedIncidents(): Boolean {
        return isGranted(PermissionIds.isAllowedToAccessClosedIncidentsTabs)
    }

    /**
     * Requires both the escort permission and the SOS role; the escort permission by itself is not
     * enough.
     */
    fun getShowEscortModeOnSideMenu(): Boolean {
        return isGranted(PermissionIds.showEscortOnSideMenu) && isSosRoleEnabled
    }

    fun getUserCanDeleteLocationsNotSharedWithServer(): Boolean {
        return isGranted(PermissionIds.userCanDeleteLocationsNotSharedWithServer)
    }

    /**
     * The video term comes from the org flag in the companion, the two push-to-talk terms from the
     * captured user; any one makes this true.
     */
    fun getShouldRequestMicPermissions(): Boolean {
        return Companion.isVideoEnabled() || isAllowedToUsePtt() || isAllowedToUsePttInSos()
    }

    /**
     * True when the video org flag or any of five user checks holds.
     */
    fun getShouldRequestCameraPermissions(): Boolean {
        return (
            Companion.isVideoEnabled() || isViewMessagesPermission() ||
                maySendMessages() || isResponderRoleEnabled || isReporterPermission() ||
                isAllowedToSearchAddAssetsInIncident()
            )
    }

    /**
     * False only when the user is SOS-only and lacks view-messages permission. The responder and
     * reporter terms cannot change the result, since isSosOnly already requires both to be off.
     */
    fun getShouldRequestStoragePermissions(): Boolean {
        return !isSosOnly || isViewMessagesPermission() || isResponderRoleEnabled || isReporterPermission()
    }

    fun getShouldNavigatePolicyScreen(): Boolean {
        return isGranted(PermissionIds.shouldNavigatePolicyScreen)
    }

    fun isAllowPassiveMonitoredReporterLocationPermission(): Boolean {
        return isGranted(PermissionIds.allowPassiveMonitoredReporterLocationPermission)
    }

    fun isAllowedToDisableEquipment(): Boolean {
        return isGranted(PermissionIds.isAllowedToDisableEquipmentAndTitles)
    }

    fun isStaticLocationAllowed(): Boolean {
        return isGranted(PermissionIds.isAllowStaticMode)
    }

    fun isAllowedToModifyTimeOrLocationAssetLogUpdate(): Boolean {
        return isGranted(PermissionIds.isAllowedToModifyTimeOrLocationAssetLogUpdate)
    }

    /**
     * Uses the same two permission ids as canSeeUsersInMap and canSeeIncidentsInMap, so either map
     * display permission or the ability to send locations enables projection.
     */
    fun allowedToUseMapProjection(): Boolean {
        return maySendLocations() || isGranted(PermissionIds.isAllowedToDisplayUsersForSOS) || isGranted(PermissionIds.isAllowedToDisplayIncidentsForSOS)
    }

    fun isAllowResponderEditFormIncidentsInAllDoneStatePermission(): Boolean {
        return isGranted(PermissionIds.allowResponderToEditAllDoneIncidents)
    }

    fun isAllowAccessToIncidentLog(): Boolean {
        return isGranted(PermissionIds.isAllowAccessToIncidentLog)
    }

    fun isAllowCancelIncidentFromMobilePermission(): Boolean {
        return isGranted(PermissionIds.isAllowCancelIncidentFromMobilePermission)
    }

    /**
     * Reads the same flag with the same false second argument as the companion
     * beaconLocationsEnabled, so both give the same answer for the same store.
     */
    fun isBeaconLocationsEnabled(): Boolean {
        return ConfigurationStore.getInstance().orgConfigs.flagCheck(CommonConsts.OrgConfigs.BEACON_LOCATIONS_ENABLED, false)
    }

    /**
     * Needs both the user permission and the "AllowCommunicationOnRoutine" preference read through
     * Prefs for the given Context. The preference is read only when the permission is granted.
     */
    fun allowCommunicationOnRoutine(context: Context): Boolean {
        return isGranted(PermissionIds.isEnableCommunicationOnRoutine) && Prefs.read(context, "AllowCommunicationOnRoutine", true)
    }

    /**
     * These members read ConfigurationStore.getInstance() on every call, not the UserDetails a resolver
     * was built with, so they follow the current store.
     */
    companion object {
        // Package names for which the EULA screen is skipped
        private val eulaWhiteLabelList = listOf("ae.gov.doh.stayhome")

        @JvmStatic
        fun skipDialingOnSos(): Boolean = with(ConfigurationStore.getInstance()) {
            orgConfigs.flagCheck(CommonConsts.OrgConfigs.SKIP_DIALING_ON_SOS, false)
        }

        @JvmStatic
        fun showTechSupport(): Boolean = with(ConfigurationStore.getInstance()) {
            orgConfigs.flagCheck(CommonConsts.OrgConfigs.SHOW_MOBILE_SUPPORT, false)
        }

        fun showTutorialOnSideMenu(): Boolean {
            return with(ConfigurationStore.getInstance()) {
                // A missing or blank instructions screen URL hides the tutorial entry.
                orgConfigs.get(CommonConsts.OrgConfigs.INSTRUCTIONS_SCREEN_URL)?.isNotBlank() ?: false
            }
        }

        @JvmStatic
        fun showGroupIcon(): Boolean = with(ConfigurationStore.getInstance()) {
            orgConfigs.flagCheck(CommonConsts.OrgConfigs.SHOW_GROUP_ON_APP_BAR, false)
        }

        /**
         * The instance mic and camera request checks call this, so the org video flag widens both.
         */
        fun isVideoEnabled(): Boolean {
            return with(ConfigurationStore.getInstance()) {
                orgConfigs.flagCheck(CommonConsts.OrgConfigs.SOS_VIDEO_IS_ENABLED)
            }
        }

        @JvmStatic
        fun preferAddressOverCoordinates(): Boolean {
            return with(ConfigurationStore.getInstance()) {
                orgConfigs.flagCheck(CommonConsts.OrgConfigs.NAVIGATE_BY_ADDRESS)
            }
        }

        /**
         * Reads permissions from the current store, not from any resolver's userDetails, so a
         * resolver built with other UserDetails does not affect it.
         */
        fun shouldHaveCms(): Boolean {
            return with(ConfigurationStore.getInstance()) {
                permissions.isGranted(PermissionIds.isAbleToSeeCmsOnDashboard)
            }
        }

        /**
         * orEmpty turns a missing icon URL or text into an empty string, so a CmsData is returned
         * even when neither is configured.
         */
        fun cmsData(): CmsData {
            return with(ConfigurationStore.getInstance()) {
                CmsData(orgConfigs.get(CommonConsts.OrgConfigs.CMS_ICON_URL).orEmpty(), orgConfigs.get(CommonConsts.OrgConfigs.CMS_TEXT).orEmpty())
            }
        }

        /**
         * Unlike isAllowedToSeeUnits, no user permission is checked here.
         */
        fun shouldDisplayContactsOnDashboards(): Boolean {
            return with(ConfigurationStore.getInstance()) {
                orgConfigs.flagCheck(CommonConsts.OrgConfigs.ENABLE_UNITS)
            }
        }

        fun shouldAutoStartVideo(): Boolean {
            return with(ConfigurationStore.getInstance()) {
                orgConfigs.flagCheck(CommonConsts.OrgConfigs.AUTO_START_VIDEO_ON_SOS, false)
            }
        }

        /**
         * The package name is compared case-insensitively against the list. The store permission
         * is read only when no entry matches.
         */
        fun shouldSkipEula(packageName: String): Boolean {
            return eulaWhiteLabelList.any { packageName.equals(it, ignoreCase = true) } || with(ConfigurationStore.getInstance()) {
                permissions.isGranted(PermissionIds.shouldSkipEula)
            }
        }

        /**
         * A missing or non-numeric value yields 0. Example: "2" gives 2, while "abc" or an absent
         * entry gives 0.
         */
        @JvmStatic
        fun tabToJumpToWhenOnScene(): Int {
            return with(ConfigurationStore.getInstance()) {
                orgConfigs.get(CommonConsts.OrgConfigs.RESPONDER_DEFAULT_TAB_WHEN_ON_SCENE)?.toIntOrNull() ?: 0
            }
        }

        /**
         * Parsed the same way as tabToJumpToWhenOnScene, but the fallback is -1, which differs
         * from a configured tab 0.
         */
        @JvmStatic
        fun tabToJumpToWhenAcknowledge(): Int {
            return with(ConfigurationStore.getInstance()) {
                orgConfigs.get(CommonConsts.OrgConfigs.RESPONDER_DEFAULT_TAB_WHEN_ACKNOWLEDGE)?.toIntOrNull() ?: -1
            }
        }

        fun getImageUploadResolution(): UploadImageResolution {
            return with(ConfigurationStore.getInstance()) {
                orgConfigs.get(CommonConsts.OrgConfigs.IMAGE_UPLOAD_RESOLUTION)?.let {
                    // fromCode receives null for a non-numeric value. If fromCode throws, the
                    // result falls back to MEDIUM_RES, as it does when the config is absent.
                    runCatching{UploadImageResolution.fromCode(it.toIntOrNull())}.getOrDefault(UploadImageResolution.MEDIUM_RES)
                } ?: UploadImageResolution.MEDIUM_RES
            }
        }

        @JvmStatic
        fun isAllowedToGoOfflineWhenInIncidents(): Boolean {
            return with(ConfigurationStore.getInstance()) {
                orgConfigs.flagCheck(CommonConsts.OrgConfigs.CAN_GO_OFFLINE_WHEN_IN_INCIDENTS)
            }
        }

        /**
         * Companion counterpart of isBeaconLocationsEnabled, callable without building a resolver.
         */
        fun beaconLocationsEnabled(): Boolean {
            return with(ConfigurationStore.getInstance()) {
                orgConfigs.flagCheck(CommonConsts.OrgConfigs.BEACON_LOCATIONS_ENABLED, false)
            }
        }

        /**
         * Holds the two strings cmsData builds; being a data class, two instances with equal
         * strings compare equal.
         */
        data class CmsData(val cmsIconUrl: String, val cmsText: String)
    }

    fun setToForegroundAfterBoot(): Boolean {
        // Either the user permission or the org flag is enough. The flag is read only when the
        // permission is not granted.
        return userDetails.permissions.isGranted(PermissionIds.isGoingForegroundOnBoot) || with(ConfigurationStore.getInstance()) {
            orgConfigs.flagCheck(CommonConsts.OrgConfigs.GOING_TO_FOREGROUND_AFTER_BOOT)
        }
    }
}
