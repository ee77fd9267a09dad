/*
 * Gson-mapped form UI action: a sub_action name, its value as a string and a JsonObject context,
 * with setters for building one in code.
 */
package com.pelberen.sdk.models.interactionData;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class FormUiActionData {
    @SerializedName("context")
    private JsonObject context;
    @SerializedName("sub_action")
    private String     subAction;
    /**
     * Always a string here, unlike ActionData, whose value type is generic.
     */
    @SerializedName("value")
    private String     value;


    public JsonObject getContext() {
        return context;
    }

    public String getSubAction() {
        return subAction;
    }

    public String getValue() {
        return value;
    }

    public void setContext(JsonObject context) {
        this.context = context;
    }

    public void setSubAction(String subAction) {
        this.subAction = subAction;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
