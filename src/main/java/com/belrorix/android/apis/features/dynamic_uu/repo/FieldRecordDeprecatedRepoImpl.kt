/*
 * Read-through cache over the local and remote stores: get tries local storage first and, on a
 * miss, fetches from the network and saves the result locally. Every other call touches local
 * storage only, so the throwing remote methods are never reached from here.
 */
package com.belrorix.android.apis.features.dynamic_uu.repo

import android.content.Context
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated

class FieldRecordDeprecatedRepoImpl(context: Context) : FieldRecordDeprecatedRepo {
    private val local  = FieldRecordDeprecatedLocalRepo(context)
    private val remote = FieldRecordDeprecatedRemoteRepo(context)

    override suspend fun init() {
    }

    override suspend fun shutdown() {
    }

    override suspend fun all(): List<FieldRecordDeprecated> {
        return local.all()
    }

    override suspend fun get(templateId: Int): List<FieldRecordDeprecated> {
        // Ids below 1, such as 0, return an empty list without touching either store.
        if (templateId < 1) return listOf()

        // Try to fetch the locally cached form.
        var result = local.get(templateId)

        // If not found locally, cache the remote form.
        if (result.isEmpty()) {
            result = remote.get(templateId)
            // An empty remote result inserts nothing, so the next get for that id goes to the
            // network again.
            local.set(result)
        }

        return result
    }

    override suspend fun clear() {
        local.clear()
    }

    override suspend fun update(fieldRecords: List<FieldRecordDeprecated>): Int {
        return local.update(fieldRecords)
    }

    override suspend fun update(fieldRecord: FieldRecordDeprecated) {
        local.update(fieldRecord)
    }

    override suspend fun set(fieldRecords: List<FieldRecordDeprecated>): LongArray {
        return local.set(fieldRecords)
    }
}
