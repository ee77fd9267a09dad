/*
 * Gson-mapped button appearance: icon URL, label, background and text colors as strings, and
 * attached permission ids, with the JSON keys _id and Id mapped to separate fields.
 */
package com.belrorix.android.apis.ui.screens.dashboard.model

import com.google.gson.annotations.SerializedName

data class MobileHomeScreenButtonType(
    @SerializedName("_id")
    val _id: String,
    @SerializedName("Id")
    val id: Int,
    @SerializedName("IconUrl")
    val iconUrl: String,
    @SerializedName("BackgroundColor")
    val backgroundColor: String,
    @SerializedName("Text")
    val text: String,
    @SerializedName("TextColor")
    val textColor: String,
    @SerializedName("PermissionIds")
    val permissionIds: List<Int>
)
