package timing

import com.belrorix.apis.intersections.common.Dt
import com.belrorix.apis.intersections.common.TimeUnit
import time.Clock

/** A span of this many milliseconds: `10000.ms`. */
val Number.ms: Dt
    get() = Dt(this, TimeUnit.MS)

/** Milliseconds since this time (ms since the epoch) on the clock. */
val Long.elapsedMillis: Long
    get() = Clock.now() - this
