/*
 * Download states posted by Almanac. equals and hashCode use identity, so every posted object
 * differs from every other, even two Idle instances.
 */
package com.belrorix.android.apis.features.proximity.intersections.model

sealed class AlmanacDownloadStatus {
    class Idle : AlmanacDownloadStatus()
    class Working : AlmanacDownloadStatus()
    class Failed(val reason: String) : AlmanacDownloadStatus()
    class Success(val updatedTs: Long) : AlmanacDownloadStatus()

    override fun equals(other: Any?): Boolean = this === other

    override fun hashCode(): Int = System.identityHashCode(this)
}
