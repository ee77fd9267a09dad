/*
 * The stages of one paths analysis, posted in the order listed.
 */
package com.belrorix.android.apis.features.proximity.intersections.model

enum class PathsAnalyserProgress {
    IDLE,
    IN_PROGRESS,
    DONE
}
