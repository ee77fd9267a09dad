/*
 * Gson-mapped record of a user action on one UI item: the item's id and type, the chosen value as
 * a string, and the id of the interaction it belongs to, with getters and setters for each field.
 */
package com.pelberen.sdk.models.interactionData;

import com.google.gson.annotations.SerializedName;

public class UIActionData {
    @SerializedName("id")
    private String id;
    /**
     * Uses the same interaction_id JSON key as InteractDataModel, so an action can be matched to
     * its interaction by this string.
     */
    @SerializedName("interaction_id")
    private String interactionId;
    @SerializedName("item_type")
    private String itemType;
    @SerializedName("value")
    private String value;

    public String getId() {
        return id;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public String getItemType() {
        return itemType;
    }

    public String getValue() {
        return value;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
