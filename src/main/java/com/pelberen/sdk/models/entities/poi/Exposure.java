/*
 * Gson model of a POI's exposure setting: a type string plus a list of contact strings. The
 * constructor sets type to "all", the name of ExposureType.all, so a new Exposure or one read from
 * JSON without a "type" key starts as all. ExposureType pairs each name with a fixed int.
 */
package com.pelberen.sdk.models.entities.poi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Exposure {
    @SerializedName("type")
    private String type;
    @SerializedName("contacts")
    private List<String> contacts;

    public Exposure() {
        this.type = ExposureType.all.toString();
    }

    public List<String> getContacts() {
        return this.contacts;
    }

    public String getType() {
        return this.type;
    }

    public void setContacts(List<String> contacts) {
        this.contacts = contacts;
    }

    public void setType(String type) {
        this.type = type;
    }

    public enum ExposureType {
        me(0),
        my_contacts(1),
        all(2),
        custom(3);
        private final int value;

        private ExposureType(int value) {
            this.value = value;
        }

        /**
         * Scans every constant; for example fromValue(2) gives all, while fromValue(4) gives null,
         * so callers must handle null.
         */
        public static Exposure.ExposureType fromValue(int value) {
            Exposure.ExposureType[] types = values();
            int length = types.length;

            for (int index = 0; index < length; ++index) {
                Exposure.ExposureType type = types[index];
                if (type.value == value) {
                    return type;
                }
            }

            return null;
        }

        public int get() {
            return this.value;
        }

        @Override
        public String toString() {
            return this.name();
        }
    }
}
