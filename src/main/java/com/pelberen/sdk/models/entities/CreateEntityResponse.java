/*
 * Holds the "id" string read from a create response; it has no setter.
 */
package com.pelberen.sdk.models.entities;

import com.google.gson.annotations.SerializedName;

public class CreateEntityResponse {
    @SerializedName("id")
    private String id;

    public String getId() {
        return this.id;
    }
}
