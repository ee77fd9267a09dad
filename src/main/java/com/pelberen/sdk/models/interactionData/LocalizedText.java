/*
 * Gson-mapped text in two languages keyed en and he; either getter returns null when its key is
 * absent.
 */
package com.pelberen.sdk.models.interactionData;

import com.google.gson.annotations.SerializedName;

public class LocalizedText {
    @SerializedName("en")
    private String en;
    @SerializedName("he")
    private String he;

    public String getEn() {
        return en;
    }

    public String getHe() {
        return he;
    }
}
