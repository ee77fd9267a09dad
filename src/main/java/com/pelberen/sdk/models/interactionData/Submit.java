/*
 * Button variant adding localized label text from the localized_text key, which is null when that
 * key is absent.
 */
package com.pelberen.sdk.models.interactionData;

import com.google.gson.annotations.SerializedName;

public class Submit extends Button{
    @SerializedName("localized_text")
    private LocalizedText localizedText;

    public LocalizedText getLocalizedText() {
        return localizedText;
    }
}
