/*
 * Local store for field records that passes each call straight to a FieldRecordDeprecatedDao
 * obtained through Koin. init and shutdown do nothing, so the other methods work without calling
 * them first.
 */
package com.belrorix.android.apis.features.dynamic_uu.repo

import android.content.Context
import com.belrorix.android.apis.features.dynamic_uu.dao.FieldRecordDeprecatedDao
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FieldRecordDeprecatedLocalRepo(val context: Context) :
    FieldRecordDeprecatedRepo, KoinComponent {

    /**
     * Resolved from Koin lazily on first access, not when the repo is constructed.
     */
    private val fieldRecordDao by inject<FieldRecordDeprecatedDao>()

    override suspend fun init() {
    }

    override suspend fun shutdown() {
    }

    override suspend fun all(): List<FieldRecordDeprecated> {
        return fieldRecordDao.all()
    }

    override suspend fun get(templateId: Int): List<FieldRecordDeprecated> {
        return fieldRecordDao.get(templateId)
    }

    override suspend fun clear() {
        fieldRecordDao.delete()
    }

    override suspend fun update(fieldRecord: FieldRecordDeprecated) {
        fieldRecordDao.update(fieldRecord)
    }

    override suspend fun update(fieldRecords: List<FieldRecordDeprecated>): Int {
        return fieldRecordDao.update(fieldRecords)
    }

    /**
     * Inserts rather than updates the given records and returns the DAO's LongArray result
     * unchanged.
     */
    override suspend fun set(fieldRecords: List<FieldRecordDeprecated>): LongArray {
        return fieldRecordDao.insertAll(fieldRecords)
    }
}
