/*
 * Emits asset details into a LiveData builder scope: a null selection emits null at once,
 * otherwise the repository lookup result is emitted, and a thrown error that has a message emits
 * null.
 */
package com.belrorix.android.apis.features.reporter.presentation

import androidx.lifecycle.LiveDataScope
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupDetailsItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupItem
import com.belrorix.android.apis.subsystems.searchableassets.repo.AssetRepo

internal suspend fun LiveDataScope<AssetLookupDetailsItem?>.emitAssetDetails(assetLookupItem: AssetLookupItem?) {
    try {
        if (assetLookupItem == null) {
            emit(null)
        } else {
            // Suspends on the repository lookup; a throw here skips the emit below.
            val assetDetails = AssetRepo.getAssetDetailsByAssetId(assetLookupItem)
            emit(assetDetails)
        }
    } catch (ex: Throwable) {
        // errors are reported as a null item
        if (ex.message != null) {
            emit(null)
        }
    }
}
