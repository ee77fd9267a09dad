package com.belrorix.android.apis.features.dynamic.ui

import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.features.dynamic.model.FieldRecord

class Condition(
    @SerializedName("Level")
    val level: Int,
    @SerializedName("Operator")
    val operator: String,
    @SerializedName("Field")
    val ids: String,
    @SerializedName("FieldType")
    val type: String,
    @SerializedName("Operand")
    val operand: String,
    @SerializedName("Value")
    val value: String
) {
    private var id = 0
    private var subId = 0

    private fun errorMassage(whereMethod : String, fieldRecord: FieldRecord, condition: Condition): String {
        return "Error: DynamicFormRulesHelper.$whereMethod:" +
                " parsed condition id format is not a number " +
                "in field record id: ${fieldRecord.title}(${fieldRecord.type})[${fieldRecord.id}] conditions = ${fieldRecord.conditions}, parsed ids = '$ids'. " +
                "The specific condition field value: ${condition.ids}, conditions = ${fieldRecord.conditions}, parsed ids = '$ids'"
    }

    /**
     * Retrieves the condition ID.
     *
     * @param fieldRecord The field record to which the condition ID pertains.
     * @param condition The condition named in the error message if the ID cannot be parsed.
     * @return The ID of the condition, or 0 if it cannot be parsed.
     */
    fun getId(fieldRecord: FieldRecord, condition: Condition): Int {
        // Zero marks both "not parsed yet" and "parse failed", so an ID of 0 or an unparsable
        // field is parsed again on every call.
        if (id == 0) {
            id = try {
                // The ID is the text before the first "|", so "12|3" gives 12. Without a "|" the
                // whole field is used.
                ids.split("|").first().trim().toInt()
            } catch (t: Throwable) {
                // Only the first message per record is kept, so repeated failures do not overwrite
                // it.
                if (!DynamicFormRulesHelper.errorMap.containsKey(fieldRecord.id)) {
                    DynamicFormRulesHelper.errorMap[fieldRecord.id] = errorMassage("getId()", fieldRecord, condition)
                }
                0
            }
        }
        return id
    }

    /**
     * Retrieves the sub-ID of the condition.
     *
     * @param fieldRecord The field record that contains the condition.
     * @param condition The condition named in the error message if the sub-ID cannot be parsed.
     * @return The sub-ID of the condition, or 0 if it cannot be parsed.
     */
    fun getSubId(fieldRecord: FieldRecord, condition: Condition): Int {
        if (subId == 0) {
            subId = try {
                // The sub-ID is the text after the last "|": "12|3" gives 3, while "12" alone
                // gives 12, the same as the ID.
                ids.split("|").last().trim().toInt()
            } catch (t: Throwable) {
                // Doubling the key stores this message apart from the getId entry of the same
                // record, for any nonzero record id.
                if (!DynamicFormRulesHelper.errorMap.containsKey(fieldRecord.id * 2)) {
                    DynamicFormRulesHelper.errorMap[fieldRecord.id * 2] = errorMassage("getSubId()", fieldRecord, condition)
                }
                0
            }
        }
        return subId
    }

    override fun toString(): String {
        return "\n\tCondition (ids=$ids, type=$type, value=$value, operand=$operand, operator=$operator)"
    }
}
