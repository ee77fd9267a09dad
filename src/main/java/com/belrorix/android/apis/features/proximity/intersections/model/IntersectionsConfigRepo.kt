/*
 * Holds one configuration that any caller can replace by assigning INTERSECTIONS_CONFIG. Each
 * assignment, even of an equal value, is passed at once to every observer on the assigning thread.
 */
package com.belrorix.android.apis.features.proximity.intersections.model

import com.belrorix.android.apis.features.proximity.intersections.common.IntersectionsConfig
import com.belrorix.apis.intersections.common.Dt
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The proximity configuration the current policy sets; invalid (no retention) until one does.
 * Observers hear every new configuration.
 */
object IntersectionsConfigRepo {
    val invalid = IntersectionsConfig(Dt(0), 0, Dt(0), null)

    /**
     * Copy-on-write lets observers register or unregister, even from inside a callback, while a
     * notification iterates a snapshot.
     */
    private val observers = CopyOnWriteArrayList<(IntersectionsConfig) -> Unit>()

    @Suppress("PropertyName")
    var INTERSECTIONS_CONFIG: IntersectionsConfig = invalid
        set(value) {
            // Stored before observers run, so get() inside a callback already returns the new
            // value.
            field = value
            observers.forEach { it(value) }
        }

    fun get(): IntersectionsConfig = INTERSECTIONS_CONFIG

    fun isValid(): Boolean = INTERSECTIONS_CONFIG.isValid()

    fun observe(observer: (IntersectionsConfig) -> Unit) {
        observers.add(observer)
    }

    fun unregister(observer: (IntersectionsConfig) -> Unit) {
        // Removes by equality, so the same lambda instance that was passed to observe must be
        // passed here.
        observers.remove(observer)
    }
}
