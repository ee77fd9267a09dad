/*
 * Room entity for one followed sensor, with a string id as primary key and name, value, unit,
 * status and type all kept as strings, read and written through the getter and setter pairs that
 * Room maps onto columns.
 */
package com.pelberen.sdk.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A sensor the user follows (row of the Sensor table): its reading value and status come from the
 * user's sensors pubsub node.
 */
@Entity
public class Sensor {

    /**
     * Room requires the primary key to be non-null, and the initializer lets a newly built Sensor
     * meet that before setId is called.
     */
    @PrimaryKey
    @NonNull
    private String id = "";
    private String name;
    private String value;
    private String unit;
    private String status;
    private String type;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
