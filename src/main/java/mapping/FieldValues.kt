package mapping

import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated

/** The values the user entered in a user-update form, one per field, in the form's order. */
fun toFieldValues(fieldRecords: List<FieldRecordDeprecated>): List<FieldRecordDeprecated.FieldValue> =
    fieldRecords.map { it.fieldValue }
