/*
 * Routes a tap on a map marker to a handler picked by the marker's class type. Asset, incident,
 * mission and POI taps are turned into a key string and a Bundle, which are passed to the caller's
 * action callback; responder, unit and user taps open the phone dialer with the marker's number.
 * Each handler quietly returns when the properties, class or geometry it needs is null. The
 * Boolean that action returns is ignored.
 */
package com.belrorix.android.apis.features.map.util

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import app.phone.PhoneDialer
import com.belrorix.android.apis.features.common.toBundle
import com.belrorix.android.apis.features.map.model.ClassType
import com.belrorix.android.apis.features.map.model.MarkerData
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.ui.screens.HubKeys
import com.belrorix.android.apis.ui.screens.IntentFactory

object Actions {
    /**
     * Class types with no branch fall to else and do nothing; context is only used by the dialing
     * handlers.
     */
    fun onAction(context: Context, markerData: MarkerData, action: (String, Bundle) -> Boolean) {
        when (markerData.getClassType()) {
            ClassType.Asset -> onAssetClicked(context, markerData, action)
            ClassType.Incident -> onIncidentClicked(context, markerData, action)
            ClassType.Responder -> onResponderClicked(context, markerData, action)
            ClassType.Unit -> onUnitClicked(context, markerData, action)
            ClassType.User -> onUserClicked(context, markerData, action)
            // A mission reuses the incident handler, so its class id is sent as the missionId of
            // an incident bundle.
            ClassType.Mission -> onIncidentClicked(context, markerData, action)
            ClassType.POI -> onPoiClicked(context, markerData, action)
            else -> {}
        }
    }

    private fun onAssetClicked(
        context: Context,
        data: MarkerData,
        action: (String, Bundle) -> Boolean
    ) {
        val data = data.properties ?: return
        val id = (data.clazz ?: return).id

        // The key is the asset id as text, with an empty Bundle; for example, id 42 gives "42".
        action(id.toString(), Bundle())
    }

    private fun onIncidentClicked(
        context: Context,
        data: MarkerData,
        action: (String, Bundle) -> Boolean
    ) {
        val d = data.properties ?: return
        val missionId = (d.clazz ?: return).id
        // The org and user ids are read from ConfigurationStore at the moment of the tap.
        val orgId = ConfigurationStore.getInstance().orgId
        val userId = ConfigurationStore.getInstance().userId
        val bundle = IntentFactory.createIncidentBundle(orgId, userId, missionId)
        // The key is the fully qualified class name of HubKeys, not a fixed string.
        bundle.putString(HubKeys::class.java.name, "RESPONDER")
        action("SelectDashItem", bundle)
    }

    private fun onPoiClicked(
        context: Context,
        data: MarkerData,
        action: (String, Bundle) -> Boolean
    ) {
        val geometry = data.markerGeometry ?: return
        // POI taps need only the geometry; the title falls back to "Undefined" when properties or
        // title is null.
        val title = data.properties?.title ?: "Undefined"
        val bundle = geometry.toBundle()
        action(title, bundle)
    }

    private fun onResponderClicked(
        context: Context,
        data: MarkerData,
        action: (String, Bundle) -> Boolean
    ) {
        val data = data.properties ?: return
        val phoneNumber = data.phoneNumber
        // Null and empty numbers are skipped, so no dialer opens for them; the unit and user
        // handlers below use the same rule.
        if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber)) {
            PhoneDialer.dialNumber(context, phoneNumber)
        }
    }

    private fun onUnitClicked(
        context: Context,
        data: MarkerData,
        action: (String, Bundle) -> Boolean
    ) {
        val data = data.properties ?: return
        val phoneNumber = data.phoneNumber
        if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber)) {
            PhoneDialer.dialNumber(context, phoneNumber)
        }
    }

    private fun onUserClicked(
        context: Context,
        data: MarkerData,
        action: (String, Bundle) -> Boolean
    ) {
        val data = data.properties ?: return
        val phoneNumber = data.phoneNumber
        if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber)) {
            PhoneDialer.dialNumber(context, phoneNumber)
        }
    }
}
