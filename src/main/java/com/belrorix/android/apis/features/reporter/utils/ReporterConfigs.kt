/*
 * Turns comma-separated code lists from the organisation configuration into sorted InfoData field
 * lists for addresses, POIs and roads. It also wraps single configuration and permission lookups
 * from ConfigurationStore. initTypesInfoMap fills the module-level typeInfoMap, and getInfoMap
 * reads from it, so initTypesInfoMap must run before getInfoMap returns anything but null.
 * clearTypesInfoMap empties the map before a later reload. Most lookups catch RuntimeException,
 * print it and return a fixed default instead of throwing.
 */
package com.belrorix.android.apis.features.reporter.utils

import android.content.Context
import android.text.TextUtils
import app.http.headers.ifNull
import strings.resolveString
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.reporter.model.AddressResult
import com.belrorix.android.apis.features.reporter.model.InfoData
import com.belrorix.android.apis.features.reporter.model.InputType
import com.belrorix.android.apis.features.reporter.model.TypeData
import com.belrorix.android.apis.features.reporter.model.TypeValue
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.configuration.datastructs.Permissions
import com.belrorix.android.apis.model.panic.PanicModel

const val REPORTER_TAG = "RPT"
const val CONFIG_LOG_TAG = "ReporterConfig"

/**
 * These are orgConfigs keys whose values are comma-separated codes, and the same numbers key the
 * lists in typeInfoMap.
 */
const val ADDRESSES_INFO = 66
const val POI_INFO = 67
const val ROAD_INFO = 68

const val ADDRESSES_SUFFIX = 62

/**
 * initTypesInfoMap writes this map, getInfoMap reads it and clearTypesInfoMap empties it. After a
 * full init it holds one list, possibly empty, under each of the three info keys.
 */
private val typeInfoMap: MutableMap<Int, List<InfoData>> = mutableMapOf()

/**
 * Returns true once any section has been stored, even if every configured list was empty.
 */
fun isTypesInfoMapInitialized() = typeInfoMap.isNotEmpty()
fun clearTypesInfoMap() = typeInfoMap.clear()

// Init typeInfoMap
fun initTypesInfoMap() {
    // A RuntimeException while parsing, such as an unknown code, stops the remaining sections.
    // Lists stored before the failure stay in typeInfoMap.
    try {
        innerInitTypeInfoMap()
    } catch (e: RuntimeException) {
        e.printStackTrace()
        mutableMapOf<Int, List<InfoData>>()
    }
}

// Set typeMap data
private fun innerInitTypeInfoMap() {
    // Example: the value "4, 1" splits into "4" and " 1", which map to Apartment (order 2) and
    // Entrance (order 0) and are stored sorted as Entrance, Apartment. Tokens that are not digits
    // are dropped, and an unknown code throws from AddressInfo.fromValue.
    ConfigurationStore.getInstance().orgConfigs[ADDRESSES_INFO].orEmpty().split(",").filter { isNumber(it) }.map {
        AddressInfo.fromValue(it.trim().toInt()).let { addressInfo ->
            InfoData(
                addressInfo.code,
                TypeData(addressInfo.stringRes),
                addressInfo.order,
                inputType =  InputType.TEXT
            )
        }
    }.sortedBy { it.order }.let { typeInfoMap[ADDRESSES_INFO] = it }

    ConfigurationStore.getInstance().orgConfigs[POI_INFO].orEmpty().split(",").filterIndexed{
            _, s ->
        isNumber(s)
    }.map {
        PoiInfo.fromValue(it.trim().toInt()).let { poiInfo ->
            InfoData(
                poiInfo.code,
                TypeData(poiInfo.stringRes),
                poiInfo.order,
                inputType =  InputType.TEXT
            )
        }
    }.sortedBy { it.order }.toMutableList().let {
        // The POI list always gets a Comments field. Appending it after sorting keeps the order
        // because its order, 3, is the highest PoiInfo order. Duplicate config tokens stay as
        // duplicate entries.
        if (!it.any { value ->
                value.code == PoiInfo.Comments.code
            }) {
            it.add(
                InfoData(
                    PoiInfo.Comments.code,
                    TypeData(PoiInfo.Comments.stringRes),
                    PoiInfo.Comments.order,
                    inputType =  InputType.TEXT
                )
            )
        }
        typeInfoMap[POI_INFO] = it
    }

    // A CloseTo token (code 2) also adds an Extra field (code 32), so the value "2" becomes the
    // tokens "2" and "32".
    ConfigurationStore.getInstance().orgConfigs[ROAD_INFO].orEmpty().split(",").filter { isNumber(it) }.toMutableList().let {
        if(it.any { token -> token.trim() == RoadInfo.CloseTo.code.toString() })
            it.add(RoadInfo.Extra.code.toString())
        it.map { value ->
            RoadInfo.fromValue(value.trim().toInt()).let {
                    roodInfo ->
                when (roodInfo) {
                    // Direction and BeforeAfter become choice fields with fixed TypeValue options
                    // and no free input. CloseTo takes a number, and every other code takes free
                    // text.
                    RoadInfo.Direction -> {
                        InfoData(
                            roodInfo.code,
                            TypeData(roodInfo.stringRes, listOf(
                                TypeValue(1, R.string.north, "N"),
                                TypeValue(2, R.string.west, "W"),
                                TypeValue(3, R.string.east, "E"),
                                TypeValue(4, R.string.south, "S"),
                            )),
                            roodInfo.order,
                            inputType = InputType.NONE
                        )
                    }

                    RoadInfo.BeforeAfter -> {
                        InfoData(
                            roodInfo.code,
                            TypeData(roodInfo.stringRes, listOf(
                                TypeValue(1, R.string.before, "false"),
                                TypeValue(2, R.string.after, "true"),
                            )),
                            roodInfo.order,
                            inputType = InputType.NONE
                        )
                    }

                    // The parsed token equals roodInfo.code here, because fromValue matches on
                    // equality.
                    RoadInfo.CloseTo -> {
                        InfoData(
                            value.trim().toInt(),
                            TypeData(roodInfo.stringRes),
                            roodInfo.order,
                            inputType = InputType.NUMBER
                        )
                    }

                    else -> {
                        InfoData(
                            value.trim().toInt(),
                            TypeData(roodInfo.stringRes),
                            roodInfo.order,
                            inputType = InputType.TEXT
                        )
                    }
                }
            }
        }.toMutableList().let {
            // A missing BeforeAfter is always added. With the value "2", the stored list sorts by
            // order to CloseTo (3), BeforeAfter (4), Extra (5).
            if(!it.any { value -> value.code == RoadInfo.BeforeAfter.code })
                it.add(InfoData(
                    RoadInfo.BeforeAfter.code,
                    TypeData(RoadInfo.BeforeAfter.stringRes, listOf(
                        TypeValue(1, R.string.before, "false"),
                        TypeValue(2, R.string.after, "true"),
                    )),
                    RoadInfo.BeforeAfter.order,
                    inputType = InputType.NONE
                )
                )
            typeInfoMap[ROAD_INFO] = it.sortedBy { value -> value.order }
        }
    }
}

/**
 * Null or empty input gives false. Otherwise only digits may remain after trimming, so " 12"
 * passes while "-1" and "1a" do not.
 */
private fun isNumber(str: String?): Boolean {
    if (str.isNullOrEmpty()) return false
    val trimmed = str.trim()
    return trimmed.all { char -> char.isDigit() }
}

/**
 * Returns the configured closest-POI radius as a raw string. It returns the undefinedPoiRange text
 * when the value is unset or the lookup throws.
 */
fun getPoiRadius(context: Context): String = try {
    ConfigurationStore.getInstance().orgConfigs[CommonConsts.OrgConfigs.CLOSEST_POI_RADIUS] ?: context.resolveString(R.string.undefinedPoiRange)
} catch (e: RuntimeException) {
    e.printStackTrace()
    context.resolveString(R.string.undefinedPoiRange)
}

/**
 * This permission check, like the others below, returns false when reading the user's permissions
 * throws.
 */
fun callSupport() = try {
    ConfigurationStore.getInstance().userDetails.permissions.isGranted(Permissions.PermissionIds.isSupportCallInReporter)
} catch (e: RuntimeException) {
    e.printStackTrace()
    false
}

fun liveStreamSupport() = try {
    ConfigurationStore.getInstance().userDetails.permissions.isGranted(Permissions.PermissionIds.isSupportVideoInReporter)
} catch (e: RuntimeException) {
    e.printStackTrace()
    false
}

//Report configs

fun getEmergencyDispatchCenterPhoneNumber(context: Context): String {
    // When getEmergencyPhoneNumber gives null, "911" is the value passed to ifNull along with the
    // PanicModel call-centre number. That number is null when PanicModel or its callCentre is
    // missing.
    return PanicModel.getInstance(context)?.callCentre?.number ifNull (getEmergencyPhoneNumber() ?: "911")
}

fun getEmergencyPhoneNumber(): String? {
    return try {
        ConfigurationStore.getInstance().orgConfigs[CommonConsts.OrgConfigs.DEFAULT_EMERGENCY_NUMBER].let {
            // TextUtils.isEmpty covers both null and "", so an empty configured number becomes
            // null and the caller falls back to "911".
            if (TextUtils.isEmpty(it)) null
            else it
        }
    } catch (e: RuntimeException) {
        e.printStackTrace()
        null
    }
}

/**
 * This lookup has no try/catch, unlike its neighbours, and an unset suffix gives an empty string.
 */
fun getAddressSuffix(): String = ConfigurationStore.getInstance().orgConfigs[ADDRESSES_SUFFIX].orEmpty()

fun isReport() = try {
    ConfigurationStore.getInstance().userDetails.permissions.isGranted(Permissions.PermissionIds.isRegularReportPermission)
} catch (e: RuntimeException) {
    e.printStackTrace()
    false
}

/**
 * These flag lookups return false if reading the configuration throws.
 */
fun isClosestPoiOverrideLocation() = try {
    ConfigurationStore.getInstance().orgConfigs.flagCheck(CommonConsts.OrgConfigs.REPORTER_CLOSEST_POI_OVERRIDES_LOCATION)
} catch (e: RuntimeException) {
    e.printStackTrace()
    false
}
fun isClosestPoiOverrideSosLocation() = try {
    ConfigurationStore.getInstance().orgConfigs.flagCheck(CommonConsts.OrgConfigs.CLOSEST_POI_OVERRIDES_SOS_LOCATION)
} catch (e: RuntimeException) {
    e.printStackTrace()
    false
}

fun isOfflineReport() = try {
    ConfigurationStore.getInstance().orgConfigs.flagCheck(CommonConsts.OrgConfigs.IS_OFFLINE_REPORT)
} catch (e: RuntimeException) {
    e.printStackTrace()
    false
}

fun isAutoDispatch() = try {
    ConfigurationStore.getInstance().userDetails.permissions.isGranted(Permissions.PermissionIds.isOpenEventWithAutoDispatchPermission)
} catch (e: RuntimeException) {
    e.printStackTrace()
    false
}

fun isSelfDispatch() = try {
    ConfigurationStore.getInstance().userDetails.permissions.isGranted(Permissions.PermissionIds.isOpenEventWithSelfDispatchPermission)
} catch (e: RuntimeException) {
    e.printStackTrace()
    false
}

/**
 * Unlike the other permission checks, a failed lookup here returns true and so allows editing the
 * location.
 */
fun canEditLocation() = try {
    ConfigurationStore.getInstance().userDetails.permissions.isGranted(Permissions.PermissionIds.isOpenEventOtherLocationPermission)
} catch (e: RuntimeException) {
    e.printStackTrace()
    true
}

/**
 * Returns null until initTypesInfoMap has stored the matching list. Any other result type falls
 * back to the address fields.
 */
fun getInfoMap(addressResultType: AddressResult.Type) = when(addressResultType) {
    AddressResult.Type.Address -> typeInfoMap[ADDRESSES_INFO]
    AddressResult.Type.POI -> typeInfoMap[POI_INFO]
    AddressResult.Type.Road -> typeInfoMap[ROAD_INFO]
    else -> typeInfoMap[ADDRESSES_INFO]
}

fun getInfoMap(code: Int) = typeInfoMap[code]

/**
 * Prefixes the tag with the reporter tag, so "Map" becomes "RPT.Map".
 */
fun getReporterTag(tag: String) = "${REPORTER_TAG}.$tag"
