/*
 * Describes one dynamic form field as Gson reads it from a JSON response: each property maps to
 * one exact, case-sensitive key, and nested lists hold radio choices and extender objects. Every
 * property is nullable, so a key missing from the JSON leaves that property null rather than
 * failing. Code that reads these values has to handle null for each one, including the flags typed
 * as Boolean.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName
import java.sql.Date

data class DynamicFieldResponse(

    @field:SerializedName("Title")
    val title: String?,

    @field:SerializedName("Id")
    val id: Int?,

    @field:SerializedName("Type")
    val type: String?,

    @field:SerializedName("Cols")
    val cols: Int?,

    @field:SerializedName("Rows")
    val rows: Int?,

    @field:SerializedName("Order")
    val order: Int?,

    @field:SerializedName("Value")
    val value: String?,

    @field:SerializedName("SelectedValues")
    val selectedValues: String?,

    @field:SerializedName("Values")
    val values: List<DynamicFieldRadioItem?>?,

    @field:SerializedName("Maxlength")
    val maxlength: String?,

    @field:SerializedName("Repeatdirection")
    val repeatdirection: String?,

    @field:SerializedName("Showinopenmissionclient")
    val showinopenmissionclient: Boolean?,

    @field:SerializedName("Mandatory")
    val mandatory: Boolean?,

    @field:SerializedName("Readonly")
    val readonly: Boolean?,

    @field:SerializedName("PDFFieldName")
    val pdfFieldName: String?,

    @field:SerializedName("HistoryItemsCount")
    val historyItemsCount: Int?,

    @field:SerializedName("Wspath")
    val wspath: String?,

    @field:SerializedName("Wsurl")
    val wsurl: String?,

    @field:SerializedName("Ismulti")
    val ismulti: Boolean?,

    @field:SerializedName("Isautocomplete")
    val isautocomplete: Boolean?,

    @field:SerializedName("TargetControlID")
    val targetControlID: String?,

    @field:SerializedName("FilterType")
    val filterType: String?,

    @field:SerializedName("WSvalue")
    val wsvalue: String?,

    @field:SerializedName("colspan")
    val colspan: String?,

    @field:SerializedName("conditions")
    val conditions: String?,

    @field:SerializedName("showinopenmission")
    val showinopenmission: String?,

    @field:SerializedName("maxTextLength")
    val maxTextLength: String?,

    @field:SerializedName("disable")
    val disable: String?,

    @field:SerializedName("Selected")
    val selected: String?,

    @field:SerializedName("autocompletedatasource")
    val autocompletedatasource: String?,

    @field:SerializedName("searchable")
    val searchable: String?,

    @field:SerializedName("WStext")
    val wstext: String?,

    @field:SerializedName("ShowInClient")
    val showInClient: Boolean?,

    @field:SerializedName("ShowInReport")
    val showInReport: Boolean?,

    @field:SerializedName("ShowInServer")
    val showInServer: Boolean?,

    @field:SerializedName("XmlNodeName")
    val xmlNodeName: String?,

    @field:SerializedName("ParsedValue")
    val parsedValue: String?,

    @field:SerializedName("SectionHeader")
    val sectionHeader: String?,

    @field:SerializedName("IsRequired")
    val isRequired: Boolean?,

    @field:SerializedName("IsMobileRequired")
    val isMobileRequired: Boolean?,

    @field:SerializedName("DataItem")
    val dataItem: Int?,

    @field:SerializedName("Extenders")
    val extenders: List<DynamicFieldExtender?>?,

    @field:SerializedName("AssetTypeId")
    val assetTypeId: String?,

    @field:SerializedName("UpdateTime")
    val updateTime: Date?,

    @field:SerializedName("SetAsTitlename")
    val setAsTitlename: String?,

    @field:SerializedName("SearchableField")
    val searchableField: String?,

    @field:SerializedName("PreviewImageURL")
    val previewImageURL: String?,

    @field:SerializedName("ControlToCompareTo")
    val controlToCompareTo: Any?,

    @field:SerializedName("PreventUserReportStatus")
    val preventUserReportStatus: Boolean?
)
