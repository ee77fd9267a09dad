/*
 * Decides which dynamic form fields are visible, using the JSON conditions stored on each field,
 * and keeps the adapter's row list in step as values change. On construction, each field that has
 * conditions gets a FieldRule that parses them with Gson. Two maps are then built: one from a
 * field's id to its rule, and one from each referenced field's id to the fields whose rules
 * mention it. The rules are evaluated once to set isHidden and fill adapterFieldRecords. Later,
 * onValueChanged uses both maps to re-check only the dependents of the changed field and to insert
 * or remove their rows, so adapter must be assigned first.
 */
package com.belrorix.android.apis.features.dynamic.ui

import android.text.TextUtils
import com.google.gson.Gson
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormRecyclerViewAdapter

class DynamicFormRulesHelper(
    val fieldRecords: ArrayList<FieldRecord>,
    val isReporter: Boolean,
) {
    /**
     * Because this is lateinit, it must be assigned before onValueChanged inserts or removes a
     * row.
     */
    lateinit var adapter: DynamicFormRecyclerViewAdapter
    /**
     * Rows shown by the adapter, in display order. initFieldRecords builds this list, and
     * onValueChanged then edits it in place with matching notify calls.
     */
    var adapterFieldRecords: ArrayList<FieldRecord> = ArrayList()
    /**
     * Maps a field id to the rule that controls that field's visibility; only fields with non-null
     * conditions have an entry.
     */
    private val influencedMap = HashMap<Int, FieldRule>()
    /**
     * Maps a field id to the fields whose conditions reference it, so a change to that field shows
     * which rules to re-run.
     */
    private val influencingMap = HashMap<Int, ArrayList<FieldRecord>>()

    /**
     * Parsed visibility rule for one field; fieldRecords is the whole form, searched to find the
     * subject field of each condition.
     */
    private class FieldRule(
        val fieldRecord: FieldRecord,
        val fieldRecords: ArrayList<FieldRecord>,
    ) {
        private val json by lazy { Gson() }

        private lateinit var rule: Rule

        init {
            try {
                // A parse failure is only printed. rule then stays uninitialized, so evaluate
                // returns true (field shown) and getInfluencedBy returns an empty list.
                rule = json.fromJson(fieldRecord.conditions, Rule::class.java)
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }

        // Folds the conditions from left to right, joining each with its And/Or operator.
        fun evaluate(isInit: Boolean? = false): Boolean {
            // Starts at true, so an empty or missing condition list leaves the field visible.
            // Example: a matching condition with And gives true && true = true, then a failing one
            // with Or gives true || false = true.
            var result = true
            if (!::rule.isInitialized) return result
            rule.getConditions()?.forEach { condition ->
                val subject =
                    fieldRecords.firstOrNull { it.id.equals(condition.getId(it, condition)) }
                // A condition whose subject id is not found in the form is skipped and leaves
                // result unchanged.
                if (subject != null) {
                    val is_match = when (condition.operand) {
                        "eq" -> {
                            when (condition.type) {
                                "text", -> {
                                    // Example: "5" and "5.0" both parse to 5.0 and so count as
                                    // equal here.
                                    isEqualsTo(subject.fieldValue.value, condition.value)
                                }
                                else -> false
                            }
                        }
                        "match" -> {
                            when (condition.type) {
                                "text", -> subject.fieldValue.value?.equals(condition.value) ?: false
                                else -> false
                            }
                        }
                        "empty" -> {
                            when (condition.type) {
                                "text", -> TextUtils.isEmpty(subject.fieldValue.value)
                                else -> false
                            }
                        }
                        "notempty" -> {
                            when (condition.type) {
                                "text", -> !TextUtils.isEmpty(subject.fieldValue.value)
                                else -> false
                            }
                        }
                        "notset" -> {
                            // For radio, a null selectedValues makes let return null, and null !=
                            // false is true, so a radio with nothing selected counts as not set.
                            // Otherwise the selection must differ from the condition's sub-id
                            // rendered as a string.
                            when (condition.type) {
                                "checkbox" -> !subject.value.equals(
                                    "true",
                                    ignoreCase = true
                                )
                                "radio" -> subject.selectedValues?.let {
                                    condition.getSubId(
                                        subject,
                                        condition
                                    ).toString() != it
                                } != false
                                else -> false
                            }
                        }
                        "set" -> {
                            // Mirror of notset: a null selectedValues gives null == true, which is
                            // false.
                            when (condition.type) {
                                "checkbox" -> subject.value.equals("true", ignoreCase = true)
                                "radio" -> subject.selectedValues?.let {
                                    condition.getSubId(
                                        subject,
                                        condition
                                    ).toString() == it
                                } == true
                                else -> false
                            }
                        }
                        "gt" -> {
                            // Example: field "10" and condition "9" give 10.0 > 9.0, which is
                            // true; non-numeric values compare lexicographically, so "b" > "a".
                            when (condition.type) {
                                "text", -> isGreaterThan(subject.fieldValue.value, condition.value)
                                else -> false
                            }
                        }
                        "lt", -> {
                            // The arguments are swapped, so this is true when the field value is
                            // below the condition value: field "3" with condition "5" gives 5.0 >
                            // 3.0.
                            when (condition.type) {
                                "text", -> isGreaterThan(condition.value, subject.fieldValue.value)
                                else -> false
                            }
                        }
                        "st" -> {
                            // Uses the same comparison as lt.
                            when (condition.type) {
                                "text", -> isGreaterThan(condition.value, subject.fieldValue.value)
                                else -> false
                            }
                        }
                        else -> false
                    }
                    // A missing operator, or any operator other than Or, is folded as And.
                    result = if (condition.operator?.equals("Or", ignoreCase = true) == true) {
                        result || is_match
                    } else {
                        result && is_match
                    }
                }
            }
            return result
        }

        // For each condition, adds the first record whose id matches, so a field named by two
        // conditions appears twice.
        fun getInfluencedBy(fieldRecords: ArrayList<FieldRecord>): ArrayList<FieldRecord> {
            val records = ArrayList<FieldRecord>()
            if (!::rule.isInitialized) return records
            rule.getConditions()?.forEach { condition ->
                fieldRecords.firstOrNull { it.id == condition.getId(it, condition) }
                    ?.let { records.add(it) }
            }
            return records
        }

        override fun toString(): String {
            // Lists each parsed condition on its own tab-indented line.
            var ret = "Field '${fieldRecord.title}' conditions:\n"
            rule.getConditions()?.forEach { condition ->
                ret += "\t$condition\n"
            }
            return ret
        }

        // Compares numerically when both values are numbers, otherwise as strings.
        private fun isEqualsTo(first: String?, second: String?): Boolean {
            if (first == null || second == null)
                return false

            // A null from the numeric helper means at least one side is not a number, and that
            // selects the string fallback.
            var result = isNumberEqualsTo(first.asNumber(), second.asNumber())
            if (result == null)
                result = first == second

            return result!!
        }

        private fun isGreaterThan(first: String?, second: String?): Boolean {
            if (first == null || second == null)
                return false

            var result = isNumberGreaterThan(first.asNumber(), second.asNumber())
            if (result == null)
                // This comparison is lexicographic, so "10" > "9" would be false here; it is only
                // reached when a side is not a number.
                result = first > second

            return result!!
        }

        // Returns null rather than false when either side is not a number, so callers can tell
        // "not comparable" apart from "not equal".
        private fun isNumberEqualsTo(first: Double?, second: Double?): Boolean? {
            first ?: return null
            second ?: return null
            return first == second
        }

        private fun isNumberGreaterThan(first: Double?, second: Double?): Boolean? {
            first ?: return null
            second ?: return null
            return first > second
        }
    }

    /**
     * The order matters: initFieldRecords reads influencedMap, which initInfluenceMaps fills.
     * errorMap lives in the companion, so each new helper clears whatever was left in it.
     */
    init {
        errorMap.clear()
        initInfluenceMaps()
        initFieldRecords()
    }

    private fun initFieldRecords() {
        // Only fields with a rule get isHidden set here; other fields keep the isHidden value they
        // arrived with.
        fieldRecords.forEach { fieldRecord ->
            influencedMap[fieldRecord.id]?.let { rule ->
                fieldRecord.isHidden = !rule.evaluate()
            }
        }

        // Keeps only fields whose isHidden is exactly false.
        adapterFieldRecords = ArrayList(fieldRecords.filter { it.isHidden == false })

        // Reporters also drop fields whose showInReporter is false; a null value counts as shown.
        if (isReporter) {
            val cleanRecords = adapterFieldRecords
                .filter { it.showInReporter != false }
            // filter already built a new list, so clearing and refilling keeps the same list
            // object.
            adapterFieldRecords.clear()
            adapterFieldRecords.addAll(cleanRecords)
        }
    }

    private fun initInfluenceMaps() {
        fieldRecords.forEach { fieldRecord ->
            if (fieldRecord.conditions != null) {
                // Fields without conditions get no rule and never appear in influencedMap.
                val rule = FieldRule(fieldRecord, fieldRecords)
                rule.getInfluencedBy(fieldRecords).forEach {
                    // Inverts the dependency: every field this rule references gets this record
                    // added to its dependents list.
                    if (!influencingMap.containsKey(it.id)) {
                        influencingMap[it.id] = ArrayList()
                    }
                    influencingMap[it.id]?.add(fieldRecord)
                }
                influencedMap[fieldRecord.id] = rule
            }
        }
        printInfluencingMap()
    }

    private fun printInfluencingMap() {
        influencingMap.entries.forEach { entry ->
            var names = "${entry.key} --> "
            entry.value.forEach { name -> names += "${name.title}, " }
        }
    }

    // Re-evaluates the fields that depend on the changed one and shows or hides their rows.
    fun onValueChanged(influencingFieldRecord: FieldRecord) {
        // A field that nothing depends on has no entry, so the call does nothing.
        influencingMap[influencingFieldRecord.id]?.forEach { influencedFieldRecord ->
            influencedMap.entries.firstOrNull { it.key == influencedFieldRecord.id }
                ?.let { map ->
                    influencedFieldRecord.isHidden = !map.value.evaluate()
                    // Removes the row when it is shown and now hidden. The index is taken before
                    // removal, so the adapter is told the same position.
                    if (adapterFieldRecords.contains(influencedFieldRecord) && influencedFieldRecord.isHidden == true) {
                        val index = adapterFieldRecords.indexOf(influencedFieldRecord)
                        adapterFieldRecords.removeAt(index)
                        adapter.notifyItemRemoved(index)
                    } else if (!adapterFieldRecords.contains(influencedFieldRecord) && influencedFieldRecord.isHidden == false &&
                        !(isReporter && influencedFieldRecord.showInReporter == false)) {
                        // Inserts before the first shown row with a greater order, or at the end.
                        // Example: rows with orders 1, 3 and 5 and a field of order 4 give index
                        // 2.
                        var index = adapterFieldRecords
                            .firstOrNull {
                                it.order > map.value.fieldRecord.order
                            }
                            ?.let { adapterFieldRecords.indexOf(it) }
                            ?: adapterFieldRecords.size
                        // Clamps the index so that add never receives a negative position.
                        if (index < 0) index = 0
                        adapterFieldRecords.add(index, influencedFieldRecord)
                        adapter.notifyItemInserted(index)
                    }
                }
        }
    }

    companion object {
        const val LOG_TAG = "DynamicFormRulesHelper"
        /**
         * Shared by every helper instance and cleared in each init.
         */
        val errorMap: MutableMap<Int, String> = linkedMapOf()
    }
}
