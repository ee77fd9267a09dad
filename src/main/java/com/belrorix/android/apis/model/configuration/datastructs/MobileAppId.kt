/*
 * Maps integer app ids to constants, with valueOf returning None for any id other than 801 or 802.
 */
package com.belrorix.android.apis.model.configuration.datastructs

enum class MobileAppId(val appId: Int) {
    SosOrReporterApp(801),
    ResponderOrSupervisorApp(802),
    None(-1);

    companion object {

        fun valueOf(appId: Int): MobileAppId {
            return MobileAppId.values().firstOrNull { it.appId == appId } ?: None
        }

    }

}
