/*
 * Describes one form field as a serializable record whose JSON keys are set by @SerializedName.
 * Building it copies the field id into a nested FieldValue that holds the answer. A read-only
 * property maps the raw type string onto the FieldType enum. Converters turns FieldValue, Value
 * and Value lists into JSON strings and back, using Gson plus org.json for the list form.
 */
package com.belrorix.android.apis.features.dynamic_uu.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every constructor parameter has a default, so the class can be built with no arguments and then
 * filled in property by property.
 */
data class FieldRecordDeprecated(

    @Expose
    var templateId: Int = -1,
    @Expose
    @SerializedName("Title")
    var title: String? = null,
    @Expose
    @SerializedName("Id")
    var id: Int = -1,
    @Expose
    @SerializedName("Type")
    var type: String = "",    //field type
    @Expose
    @SerializedName("Value")
    var value: String? = null,
    @Expose
    @SerializedName("Cols")
    var cols: Int = 0,
    @Expose
    @SerializedName("Rows")
    var rows: Int = 0,
    @Expose
    @SerializedName("Order")
    var order: Int = 0,
    @Expose
    @SerializedName("SelectedValues")
    var selectedValues: Int = -1,
    @Expose
    @SerializedName("Values")
    var values: List<Value>? = null,
    @Expose
    @SerializedName("Maxlength")
    var maxlength: String? = "0",
    @Expose
    @SerializedName("Repeatdirection")
    var repeatdirection: String? = null,
    @Expose
    @SerializedName("Showinopenmissionclient")
    var showinopenmissionclient: Boolean? = null,
    @Expose
    @SerializedName("Mandatory")
    var mandatory: Boolean? = false,
    @Expose
    @SerializedName("Readonly")
    var readonly: Boolean? = false,
    @Expose
    @SerializedName("PDFFieldName")
    var pdfFieldName: String? = "",
    @Expose
    @SerializedName("HistoryItemsCount")
    var historyItemsCount: Int = 0,
    @Expose
    @SerializedName("Wspath")
    var wspath: String? = null,
    @Expose
    @SerializedName("Wsurl")
    var wsurl: String? = null,
    @Expose
    @SerializedName("Ismulti")
    var ismulti: Boolean? = false,
    @Expose
    @SerializedName("Isautocomplete")
    var isautocomplete: Boolean? = false,
    @Expose
    @SerializedName("TargetControlID")
    var targetControlID: String? = null,
    @Expose
    @SerializedName("FilterType")
    var filterType: String? = null,
    @Expose
    @SerializedName("WSvalue")
    var wSvalue: String? = null,
    @Expose
    @SerializedName("colspan")
    var colspan: String? = null,
    @Expose
    @SerializedName("conditions")
    var conditions: String? = null,
    @Expose
    @SerializedName("showinopenmission")
    var showinopenmission: String? = null,
    @Expose
    @SerializedName("maxTextLength")
    var maxTextLength: String? = null,
    @Expose
    @SerializedName("disable")
    var disable: String? = null,
    @Expose
    @SerializedName("Selected")
    var selecte: String? = null,
    @Expose
    @SerializedName("autocompletedatasource")
    var autocompletedatasource: String? = null,
    @Expose
    @SerializedName("searchable")
    var searchable: String? = null,
    @Expose
    @SerializedName("WStext")
    var wStext: String? = null,
    @Expose
    @SerializedName("ShowInClient")
    var showInClient: Boolean? = false,
    @Expose
    @SerializedName("ShowInReport")
    var showInReport: Boolean? = false,
    @Expose
    @SerializedName("ShowInServer")
    var showInServer: Boolean? = false,
    @Expose
    @SerializedName("XmlNodeName")
    var xmlNodeName: String? = null,
    @Expose
    @SerializedName("ParsedValue")
    var parsedValue: String? = null,
    @Expose
    @SerializedName("SectionHeader")
    var sectionHeader: String? = null,
    @Expose
    @SerializedName("IsRequired")
    var isRequired: Boolean? = false,
    @Expose
    @SerializedName("IsMobileRequired")
    var isMobileRequired: Boolean? = false,

    @Expose
    @SerializedName("DataItem")
    var dataItem: String? = null,

    @Expose
    @SerializedName("Extenders")
    var extenders: String? = null,

    @Expose
    @SerializedName("AssetTypeId")
    var assetTypeId: String? = null,

    @Expose
    @SerializedName("UpdateTime")
    var updateTime: String? = null,

    @Expose
    @SerializedName("SetAsTitlename")
    var setAsTitlename: String? = null,

    @Expose
    @SerializedName("SearchableField")
    var searchableField: String? = null,

    @Expose
    @SerializedName("PreviewImageURL")
    var previewImageURL: String? = null,

    @Expose
    @SerializedName("ControlToCompareTo")
    var controlToCompareTo: String? = null,

    @Expose
    @SerializedName(value = "PreventUserReportStatus")
    var preventUserReportStatus: Boolean? = false,


    @Expose
    var fieldValue: FieldValue = FieldValue(),

    ) : Serializable {

    init {
        // This copy runs once, at construction, so any later assignment to id is not mirrored into
        // fieldValue.id.
        fieldValue.id = id
    }

    // There is no backing field, so the type is worked out again on each read. For example,
    // "radio" yields Radio.
    val fieldType: FieldType
        get() {
            // The entries are scanned in declaration order and the first exact, case-sensitive
            // match wins. "Radio", "" or any unknown string matches no entry and falls through to
            // Label.
            FieldType.values().forEach {
                if (it.type.contentEquals(type)) return it
            }
            return FieldType.Label
        }


    // One selectable option of a field, read from the "Values" array under the keys ID, Value,
    // OrderId and OptionKey.
    data class Value(
        @SerializedName("ID")
        var id: Int = 0,
        @SerializedName("Value")
        var value: String? = null,
        @SerializedName("OrderId")
        var orderId: Int = 0,
        @SerializedName("OptionKey")
        var optionsKey: Int = -1
    ) : Serializable {
        /**
         * Converting an option to a string gives its text, and a null text becomes an empty
         * string.
         */
        override fun toString(): String {
            return this.value ?: ""
        }
    }

    // Holds the value entered or selected for the field, serialized separately from the field
    // through Converters.
    class FieldValue : Serializable {
        @SerializedName("SelectedValues")
        var selectedValues: String? = null

        @SerializedName("SetAsTitleName")
        var setAsTitleName: Boolean = false

        @SerializedName("Value")
        var value: String? = null

        @SerializedName("Id")
        var id: Int = -1
    }

    // Each entry's type string is the exact lowercase text that fieldType compares against the
    // record's type.
    enum class FieldType(var type: String) {
        Checkbox("checkbox"),
        TextBox("textbox"),
        Radio("radio"),
        Dropdown("dropdown"),
        Label("label")
    }

    // Pairs of static helpers that turn each nested type into a JSON string and back; @JvmStatic
    // exposes them as static methods to Java callers.
    class Converters {


        companion object {

            /**
             * Created on first use and shared by every converter except toValues.
             */
            private val gson: Gson by lazy {
                Gson()
            }

            @JvmStatic
            fun fromFieldValue(fieldValue: FieldValue): String {
                return gson.toJson(fieldValue)
            }

            @JvmStatic
            fun toFieldValue(fieldValue: String): FieldValue {
                return gson.fromJson(fieldValue, FieldValue::class.java)
            }

            @JvmStatic
            fun fromValues(values: List<Value>?): String {
                // A null or empty list gives the string "[]".
                val jsonArray = JSONArray()
                values?.forEach {
                    // Each option is serialized by Gson and parsed back into a JSONObject, so the
                    // array holds objects rather than quoted strings. For example, one option
                    // gives [{"ID":0,...}].
                    jsonArray.put(JSONObject(gson.toJson(it)))
                }
                return jsonArray.toString()
            }

            @JvmStatic
            fun fromValue(value: Value): String {
                return gson.toJson(value)
            }

            @JvmStatic
            fun toValue(value: String): Value {
                // Input must be a single JSON object using the keys of Value.
                return gson.fromJson(value, Value::class.java)
            }

            @JvmStatic
            fun toValues(value: String?): List<Value> {
                // Builds its own Gson instance instead of using the shared lazy one.
                val gson = Gson()
                // The anonymous TypeToken subclass keeps the List<Value> element type at runtime,
                // so Gson creates Value objects rather than generic maps.
                val listType = object : TypeToken<List<Value>>() {}.type
                return gson.fromJson(value, listType)
            }

        }

    }
}
