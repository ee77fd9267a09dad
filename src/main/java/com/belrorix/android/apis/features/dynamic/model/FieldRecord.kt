/*
 * Models one dynamic form field as the server sends it, with Gson reading the capitalised JSON
 * keys through the SerializedName annotations. The raw answer sits in value on the record, while
 * the nested FieldValue holds the copy that isEmpty and isMandatoryValid read, so deployValue must
 * copy id and value across before those checks see an edit. The type string picks a FieldType, and
 * that choice drives the mandatory rules at the bottom. Converters turns the nested objects and
 * lists into JSON strings and back.
 */
package com.belrorix.android.apis.features.dynamic.model

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.belrorix.android.apis.features.dynamic.presentation.fields.AbstractDynamicFieldView
import java.io.Serializable
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONObject

/**
 * Only constructor properties take part in the generated equals, hashCode, copy and toString, so
 * extras and lastStatus are ignored when two records are compared or copied. An id of -1 marks a
 * record that holds no server field.
 */
data class FieldRecord(
    @Expose
    var isHidden: Boolean = false,
    @Expose
    var isMandatoryPresented: Boolean = false,

    @Expose
    var templateId: Int = -1,

    @Expose @SerializedName("Title")
    val title: String? = null,

    @Expose @SerializedName("Id")
    val id: Int = -1,
    @Expose @SerializedName("Type")
    val type: String = "",

    @Expose @SerializedName("Value")
    var value: String? = null,

    @Expose @SerializedName("Cols")
    val cols: Int? = 0,

    @Expose @SerializedName("Rows")
    val rows: Int? = 0,

    @Expose @SerializedName("Order")
    val order: Int = 0,

    @Expose @SerializedName("SelectedValues")
    var selectedValues: String? = "",

    @Expose @SerializedName(value = "Values")
    val values: List<Value>? = null,

    @Expose @SerializedName("Maxlength")
    val maxlength: String? = "0",

    @Expose @SerializedName("Repeatdirection")
    val repeatdirection: String? = null,

    @Expose @SerializedName("Showinopenmissionclient")
    val showInReporter: Boolean? = null,

    @Expose @SerializedName("Mandatory")
    val mandatory: Boolean? = false,

    @Expose @SerializedName("Readonly")
    val readonly: Boolean? = false,

    @Expose @SerializedName("PDFFieldName")
    val pdfFieldName: String? = "",

    @Expose @SerializedName("HistoryItemsCount")
    val historyItemsCount: Int? = 0,

    @Expose @SerializedName("Wspath")
    val wspath: String? = null,

    @Expose @SerializedName("Wsurl")
    val wsurl: String? = null,

    @Expose @SerializedName("Ismulti")
    val ismulti: Boolean? = false,

    @Expose @SerializedName("Isautocomplete")
    val isautocomplete: Boolean? = false,

    @Expose @SerializedName("TargetControlID")
    val targetControlID: String? = null,

    @Expose @SerializedName("FilterType")
    val filterType: String? = null,

    @Expose @SerializedName("WSvalue")
    val wSvalue: String? = null,

    @Expose @SerializedName("colspan")
    val colspan: String? = null,

    @Expose @SerializedName("conditions")
    val conditions: String? = null,

    @Expose @SerializedName("showinopenmission")
    val showinopenmission: String? = null,

    @Expose @SerializedName("maxTextLength")
    val maxTextLength: String? = null,

    @Expose @SerializedName("disable")
    val disable: String? = null,

    @Expose @SerializedName("Selected")
    val selecte: String? = null,

    @Expose @SerializedName("autocompletedatasource")
    val autocompletedatasource: String? = null,

    @Expose @SerializedName("searchable")
    val searchable: String? = null,

    @Expose @SerializedName("WStext")
    val wStext: String? = null,

    @Expose @SerializedName("ShowInClient")
    val showInClient: Boolean? = false,

    @Expose @SerializedName("ShowInReport")
    val showInReport: Boolean? = false,

    @Expose @SerializedName("ShowInServer")
    val showInServer: Boolean? = false,

    @Expose @SerializedName("XmlNodeName")
    val xmlNodeName: String? = null,

    @Expose @SerializedName("ParsedValue")
    val parsedValue: String? = null,

    @Expose @SerializedName("SectionHeader")
    val sectionHeader: String? = null,


    @Expose @SerializedName("IsRequired")
    val isRequired: Boolean? = false,

    @Expose @SerializedName("IsMobileRequired")
    val isMobileRequired: Boolean? = false,

    @Expose @SerializedName("DataItem")
    val dataItem: String? = null,

    @Expose @SerializedName("Extenders")
    val extenders: List<DynamicFieldExtenderType>? = null,

    @Expose @SerializedName("AssetTypeId")
    val assetTypeId: String? = null,

    @Expose @SerializedName("UpdateTime")
    val updateTime: String? = null,

    @Expose @SerializedName("SetAsTitlename")
    val setAsTitlename: String? = null,

    @Expose @SerializedName("SearchableField")
    val searchableField: String? = null,

    @Expose @SerializedName("PreviewImageURL")
    val previewImageURL: String? = null,

    @Expose @SerializedName("ControlToCompareTo")
    val controlToCompareTo: ControlToCompareTo? = null,

    @Expose @SerializedName("PreventUserReportStatus")
    val preventUserReportStatus: Boolean? = false,

    @Expose
    val fieldValue: FieldValue = FieldValue().apply {
        this.id = id
    }
) : Serializable {
    companion object {
        /**
         * Built from all defaults, so its id is -1 and isEmpty(EMPTY) returns true.
         */
        val EMPTY = FieldRecord()
        fun isEmpty(fieldRecord: FieldRecord): Boolean {
            // Tests only whether the record stands for a real field, not whether it has an answer;
            // the instance isEmpty() below checks fieldValue.value instead.
            return fieldRecord.id == -1
        }
    }

    // Call this after value changes on the record, because isEmpty and isMandatoryValid read
    // fieldValue.value and would otherwise still see the old answer.
    fun deployValue() {
        fieldValue.id = id
        fieldValue.value = value
    }

    // Matching is exact and case-sensitive, and any unmatched string falls back to Label; for
    // example "TextBox" or "" gives Label, which isMandatoryValid always passes. The entries are
    // scanned again on every read.
    val fieldType: FieldType
        get() = FieldType.values().find { type -> type.type.contentEquals(this.type) } ?: FieldType.Label


    // Created empty on first access and kept for the life of this object; copy() starts a fresh
    // map rather than carrying this one over.
    val extras: MutableMap<String, String> by lazy {
        mutableMapOf<String, String>()
    }
    var lastStatus: AbstractDynamicFieldView.Status? = null

    // Runs after the constructor has assigned every property, so it also overrides the id of a
    // FieldValue passed in by the caller.
    init {
        // The value always carries the id of the field it belongs to
        fieldValue.id = id
    }

    fun isEmpty(): Boolean {
        // TextUtils.isEmpty treats null and "" alike, so a field never answered and one cleared to
        // "" both count as empty.
        if (TextUtils.isEmpty(fieldValue.value)) {
            return true
        }
        return false
    }

    class Converters {
        companion object {
            /**
             * One Gson instance, built on first use and shared by every converter here except
             * toValues.
             */
            private val gson by lazy {
                Gson()
            }


            @JvmStatic
            fun fromControlToCompareTo(controlToCompareTo: ControlToCompareTo?): String {
                // A null object gives "" rather than the text null.
                return controlToCompareTo?.let { gson.toJson(it) } ?: ""
            }

            @JvmStatic
            fun toControlToCompareTo(controlToCompareTo: String?): ControlToCompareTo {
                // Both a null and an empty string give ControlToCompareTo("", -1): Gson returns
                // null for empty input and the elvis supplies the same default, so "" written by
                // fromControlToCompareTo(null) reads back as that default, not as null.
                return controlToCompareTo?.let {
                    gson.fromJson(controlToCompareTo, ControlToCompareTo::class.java)
                } ?: ControlToCompareTo("", -1)
            }

            @JvmStatic
            fun fromDynamicFieldExtenderTypeList(dynamicFieldExtenderType: List<DynamicFieldExtenderType>?): String? {
                // Null in gives null out; an empty list becomes "[]".
                return dynamicFieldExtenderType?.let {
                    gson.toJson(dynamicFieldExtenderType)
                }
            }

            @JvmStatic
            fun toDynamicFieldExtenderTypeList(dynamicFieldExtenderType: String?): List<DynamicFieldExtenderType> {
                return dynamicFieldExtenderType?.let {
                    // The parameterised type names the element class, so Gson builds
                    // DynamicFieldExtenderType objects rather than generic maps; a null string
                    // gives an empty list.
                    val listType: Type = TypeToken.getParameterized(
                        List::class.java, DynamicFieldExtenderType::class.java
                    ).type
                    gson.fromJson(dynamicFieldExtenderType, listType)
                } ?: emptyList()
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
            fun toValue(value: String): Value {
                return gson.fromJson(value, Value::class.java)
            }

            @JvmStatic
            fun fromValue(value: Value): String {
                return gson.toJson(value)
            }

            @JvmStatic
            fun toValues(value: String?): List<Value> {
                // The anonymous TypeToken subclass keeps the List<Value> element type at runtime;
                // a new Gson is built on each call instead of the shared one.
                return Gson()
                    .fromJson(value, object : TypeToken<List<Value?>?>() {}.type)
            }


            @JvmStatic
            fun fromValues(values: List<Value>?): String {
                // Each Value is written by Gson and reparsed into a JSONObject so it can go into
                // an org.json JSONArray; a null or empty list gives "[]", and a single option
                // gives one object with keys ID, Value, OrderId and OptionKey.
                val array = JSONArray()

                values?.forEach { value: Value ->
                    array.put(JSONObject(gson.toJson(value)))
                }

                return array.toString()
            }
        }
    }

    // Each constant pairs the string matched against the server's Type field, as fieldType does
    // above, with a numeric id.
    enum class FieldType(val type: String, val id: Int) {
        Checkbox("checkbox", 0xb),
        TextBox("textbox", 0x16),
        Radio("radio", 0x21),
        Dropdown("dropdown", 0x2C),
        Label("label", 0x37),
        Location("coordinates", 0x42),
        TextArea("textarea", 0x4D),
        Timestamp("timestamp", 0x58),
        Datetime("datetime", 0x63),
        Signature("signature", 0x6f),
        Image("captureimage", 222),
        Barcode("barcode", 0x14d),
        MultiSelect("multiselect", 0x1bc)
    }

    // The answer part of a field, serialised on its own by fromFieldValue; its id ties it back to
    // the owning FieldRecord and is set by init and deployValue.
    class FieldValue : Serializable {
        @Expose
        @SerializedName("Id")
        var id: Int = -1
        @Expose
        @SerializedName("Value")
        var value: String? = null
        @Expose
        @SerializedName("SelectedValues")
        var selectedValues: String? = null

        @Expose
        @SerializedName("SetAsTitleName")
        var setAsTitleName: Boolean = false

        /**
         * With no SerializedName, Gson uses the property name hasChanged as the key.
         */
        @Expose
        var hasChanged: Boolean = false

        // Selected values are stored pipe-separated
        fun selectedValues(): List<String>? {
            // For example "a|b" gives ["a", "b"], "" gives a one-element list [""], and null gives
            // null.
            return selectedValues?.split("|")
        }

        override fun toString(): String {
            return "id=$id, value=$value, selectedValues=$selectedValues, setAsTitleName=$setAsTitleName"
        }
    }

    // One option of a choice field, read from the Values list of the record.
    data class Value(
        @SerializedName(value = "ID")
        var id: Int = 0,
        @SerializedName(value = "Value")
        var value: String? = null,
        @SerializedName(value = "OrderId")
        var orderId: Int = 0,
        @SerializedName(value = "OptionKey")
        var optionsKey: Int = -1,
    ) : Serializable {
        /**
         * A null value prints as an empty string rather than "null", so the result is only the
         * option text.
         */
        override fun toString(): String {
            return (value ?: "")
        }
    }


    data class ControlToCompareTo(
        @SerializedName(value = "f")
        val f: String,
        @SerializedName(value = "CompareToId")
        val compareToId: Int,
        @SerializedName(value = "field")
        val field: String? = null
    ) : Serializable

    data class DynamicFieldExtenderType(
        @SerializedName(value = "DynamicFieldExtenderType")
        val value: String
    ) : Serializable

    // Reads the record's own value, not fieldValue.value, so it can disagree with isMandatoryValid
    // until deployValue runs. All three conditions must hold, and an isMobileRequired of null
    // counts as false.
    fun isItMandatory(): Boolean {
        return isMandatoryPresented && (isMobileRequired == true) && TextUtils.isEmpty(value)
    }

    fun isMandatoryValid(): Boolean {

        // A label has no answer to check, so it never blocks.
        if (fieldType == FieldType.Label) {
            return true
        }

        // A checkbox value of "false", in any case, is not empty text, so it needs its own test: a
        // required checkbox holding "FALSE" fails here, while "true" passes.
        if (fieldType == FieldType.Checkbox && fieldValue.value.equals("false", true) && isMandatoryPresented && (isMobileRequired == true)) {
            return false
        }

        // Any other required field fails when fieldValue.value is null or "", and a field that is
        // not both presented and mobile-required always passes.
        if (isMandatoryPresented && (isMobileRequired == true) && TextUtils.isEmpty(fieldValue.value)) {
            return false
        }

        return true
    }

}
