package com.belrorix.android.apis.model.location

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class StateItemSpecialObservable(initialValue: GeoFenceEngine.State, private val stateItem: GeoFenceEngine.StateItem):
						ObservableProperty<GeoFenceEngine.State>(initialValue) {
	/**
	 * So, on entrance to the fence, we set the timestamp, and clear it while outside...
	 */
	override fun afterChange(property: KProperty<*>, oldValue: GeoFenceEngine.State, newValue: GeoFenceEngine.State) {
		// The timestamp is set only on the transition into the fence, so staying inside keeps the
		// first entrance time. A null meansInside counts as outside.
		if (oldValue.meansInside != true && newValue.meansInside == true)
			stateItem.entranceTimeStamp = System.currentTimeMillis()
		else if (newValue.meansInside != true)
			stateItem.entranceTimeStamp = null
	}
}
