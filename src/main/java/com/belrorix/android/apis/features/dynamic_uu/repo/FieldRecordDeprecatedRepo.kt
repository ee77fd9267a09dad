/*
 * Contract shared by the local, remote and combining field record stores, extending Repo with
 * reads keyed by template id and writes that insert, update or clear records.
 */
package com.belrorix.android.apis.features.dynamic_uu.repo

import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated

interface FieldRecordDeprecatedRepo : Repo {
    suspend fun all(): List<FieldRecordDeprecated>
    suspend fun get(templateId: Int): List<FieldRecordDeprecated>
    suspend fun update(fieldRecords: List<FieldRecordDeprecated>): Int
    suspend fun update(fieldRecord: FieldRecordDeprecated)
    suspend fun set(fieldRecords: List<FieldRecordDeprecated>): LongArray
    suspend fun clear()
}
