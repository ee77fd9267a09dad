/*
 * Declares the field record store contract. When callers omit them, get defaults objectId to -1
 * and objectType to 1.
 */
package com.belrorix.android.apis.features.dynamic.repo

import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.dynamic.model.FieldRecord

interface FieldRecordRepo: Repo {

    suspend fun all(): List<FieldRecord>

    suspend fun get(templateId: Int, objectId: Long = -1L, objectType: Int = 1): List<FieldRecord>

    suspend fun set(fieldRecords: List<FieldRecord>): LongArray

    suspend fun update(fieldRecords: List<FieldRecord>): Int

    suspend fun update(fieldRecord: FieldRecord)

    suspend fun clear()
}
