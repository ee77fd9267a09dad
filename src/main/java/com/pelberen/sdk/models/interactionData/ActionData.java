/*
 * Gson-mapped payload pairing a sub_action string with a value of type T, where T is fixed by the
 * generic type the caller parses or builds it with.
 */
package com.pelberen.sdk.models.interactionData;

import com.google.gson.annotations.SerializedName;

public class ActionData <T>{
    @SerializedName("sub_action")
    private String subAction;
    @SerializedName("value")
    private T      value;

    public String getSubAction() {
        return subAction;
    }

    public T getValue() {
        return value;
    }

    public void setSubAction(String subAction) {
        this.subAction = subAction;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
