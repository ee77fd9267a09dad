/*
 * Checks InitManager's prerequisite watches: a watch registered on a set of prerequisites runs its
 * callback once the last member of that set is signalled. Signalling only part of the set does not
 * run it, and a later signal for a prerequisite outside the set does not run it again.
 */
package com.belrorix.android.apis.model.location.locationdrivers

import com.belrorix.android.apis.model.location.locationdrivers.LocationDriver.InitManager
import com.belrorix.android.apis.model.location.locationdrivers.LocationDriver.InitManager.AllPrerequisitesForReady.GOOGLE_APIS
import com.belrorix.android.apis.model.location.locationdrivers.LocationDriver.InitManager.AllPrerequisitesForReady.ORG_CONFIGS
import com.belrorix.android.apis.model.location.locationdrivers.LocationDriver.InitManager.AllPrerequisitesForReady.PERMISSION
import org.junit.Assert.assertEquals
import org.junit.Test

/** The driver's readiness: a watch on some prerequisites fires once the last of them is met (the driver then picks its source). */
class LocationDriverTest {

    @Test
    fun aWatchFiresWhenTheLastOfItsPrerequisitesIsMet() {
        var fired = 0
        // init() is called before the watch is added, and the test relies on neither watched
        // prerequisite having been signalled yet.
        InitManager.init()
        InitManager.addConstraintsWatch(setOf(PERMISSION, ORG_CONFIGS)) { fired++ }
        InitManager.signalPrerequisiteCompleted(ORG_CONFIGS)
        assertEquals(0, fired)
        InitManager.signalPrerequisiteCompleted(PERMISSION)
        assertEquals(1, fired)
        // GOOGLE_APIS is not in the watched set, so signalling it leaves the count at 1.
        InitManager.signalPrerequisiteCompleted(GOOGLE_APIS)
        assertEquals(1, fired)
    }
}
