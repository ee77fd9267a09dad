/*
 * Serves field records from a DAO obtained through Koin injection, forwarding each repository call
 * straight to the matching DAO call; init and shutdown do nothing.
 */
package com.belrorix.android.apis.features.dynamic.repo

import android.content.Context
import com.belrorix.android.apis.features.dynamic.dao.FieldRecordDao
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FieldRecordLocalRepo(val context: Context): FieldRecordRepo, KoinComponent {
    /**
     * Resolved lazily through Koin on first access, so the DAO must be registered before any
     * repository call runs.
     */
    private val fieldRecordDao: FieldRecordDao by inject()

    override suspend fun init() {}

    override suspend fun get(templateId: Int, objectId: Long, objectType: Int): List<FieldRecord> {
        // Only templateId reaches the DAO, so objectId and objectType have no effect on which
        // records come back.
        return fieldRecordDao.get(templateId)
    }

    override suspend fun all(): List<FieldRecord> {
        return fieldRecordDao.all()
    }

    override suspend fun set(fieldRecords: List<FieldRecord>): LongArray {
        return fieldRecordDao.insertAll(fieldRecords)
    }

    override suspend fun update(fieldRecords: List<FieldRecord>): Int {
        return fieldRecordDao.update(fieldRecords)
    }

    override suspend fun update(fieldRecord: FieldRecord) {
        fieldRecordDao.update(fieldRecord)
    }

    override suspend fun clear() {
        fieldRecordDao.delete()
    }

    override suspend fun shutdown() {}
}
