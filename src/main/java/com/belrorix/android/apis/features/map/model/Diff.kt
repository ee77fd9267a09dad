/*
 * Change states that BaseDiff and its subclasses attach to map items.
 */
package com.belrorix.android.apis.features.map.model

enum class Diff {
    UNDEFINED, NEW, UPDATED, REMOVE, SUSTAIN
}
