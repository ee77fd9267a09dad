/*
 * Pairs a remote and a local field record repository: get pulls records from the server and caches
 * them locally, while all other reads and writes touch local storage only.
 */
package com.belrorix.android.apis.features.dynamic.repo

import android.content.Context
import com.belrorix.android.apis.features.dynamic.model.FieldRecord

class FieldRecordRepoImpl(context: Context): FieldRecordRepo {
    private val local = FieldRecordLocalRepo(context)
    private val remote = FieldRecordRemoteRepo(context)

    override suspend fun init() { }

    // Fetches remotely and stores the records locally before returning them
    override suspend fun get(templateId: Int, objectId: Long, objectType: Int) = if (templateId < 1) emptyList() else {
        // Reached only when templateId is 1 or more; 0 or a negative id returns an empty list with
        // no network call.
        remote.get(templateId, objectId, objectType).also {
            local.set(it)

            // Runs after local.set, so each record's id and value are copied into its fieldValue
            // only after the insert.
            it.forEach { record ->
                record.fieldValue.id = record.id
                record.fieldValue.value = record.value
            }
        }
    }

    override suspend fun all(): List<FieldRecord> = local.all()

    override suspend fun set(fieldRecords: List<FieldRecord>) = local.set(fieldRecords)

    override suspend fun update(fieldRecords: List<FieldRecord>) = local.update(fieldRecords)

    override suspend fun update(fieldRecord: FieldRecord) = local.update(fieldRecord)

    override suspend fun clear() = local.clear()

    override suspend fun shutdown() { }
}
