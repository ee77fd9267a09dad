/*
 * A Room entity that holds a draft value for one form field, linked to a parent by objectId and
 * objectType and to a form template by templateId.
 */
package com.belrorix.android.apis.features.dynamic.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose

/**
 * Because primaryKey is generated, several drafts may share one field id; the index serves lookups
 * by field id and parent id together.
 */
@Entity(indices = [Index(value = ["id", "objectId"])])
data class FieldRecordDraft(
    @PrimaryKey(autoGenerate = true)
    @Expose
    var primaryKey: Long,
    @Expose
    var objectId: Long = -1L,
    @Expose
    var objectType: Int = 1, // assume default option 1
    @Expose
    var templateId: Int = -1,
    @Expose
    var id: Int = -1,
    @Expose
    var value: String? = null,
    @Expose
    var selectedValues: String? = null,
    @Expose
    var setAsTitleName: Boolean = false
 )
