/*
 * Gson model of a point of interest that extends MapEntity with a perimeter, a geofence id, a
 * location, a symbol name, an exposure and an edit permission. exposure starts as a new Exposure
 * whose type is "all", so an object built by the no-arg constructor or read without that key
 * already has one. Two nested enums convert wire values: EditPermission parses a name string with
 * a fallback, and PoiSymbol maps fixed ints to named symbols.
 */
package com.pelberen.sdk.models.entities.poi;

import com.google.gson.annotations.SerializedName;
import com.pelberen.sdk.models.entities.MapEntity;

import java.util.List;

public class PoiExtendedData extends MapEntity {
    @SerializedName("perimeter")
    private int perimeter;
    @SerializedName("geofenceId")
    private String geofenceId;
    @SerializedName("location")
    private List<Double> location;
    private String locationText;
    /**
     * Kept as a plain String; nothing in this class converts it to or from PoiSymbol.
     */
    @SerializedName("symbol")
    private String symbol;
    @SerializedName("exposure")
    private Exposure exposure = new Exposure();
    @SerializedName("editPermission")
    private EditPermission editPermission;

    public PoiExtendedData() {
    }

    public EditPermission getEditPermission() {
        return this.editPermission;
    }

    public Exposure getExposure() {
        return this.exposure;
    }

    public String getGeofenceId() {
        return this.geofenceId;
    }

    public List<Double> getLocation() {
        return this.location;
    }

    public String getLocationText() {
        return this.locationText;
    }

    public int getPerimeter() {
        return this.perimeter;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public void setEditPermission(EditPermission editPermission) {
        this.editPermission = editPermission;
    }

    public void setExposure(Exposure exposure) {
        this.exposure = exposure;
    }

    public void setGeofenceId(String geofenceId) {
        this.geofenceId = geofenceId;
    }

    public void setLocation(List<Double> location) {
        this.location = location;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public void setPerimeter(int perimeter) {
        this.perimeter = perimeter;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public static enum EditPermission {
        all,
        dispatchers;

        // Falls back to "all" for unknown values
        public static PoiExtendedData.EditPermission fromString(String value) {
            // Matching is exact and case-sensitive against each constant's name. A null value also
            // ends at all, since equals(null) is false for every name, so "dispatchers" gives
            // dispatchers but "Dispatchers" or null gives all.
            PoiExtendedData.EditPermission[] permissions = values();
            int length = permissions.length;

            for (int index = 0; index < length; ++index) {
                PoiExtendedData.EditPermission status = permissions[index];
                if (status.toString().equals(value)) {
                    return status;
                }
            }

            return all;
        }

        @Override
        public String toString() {
            return this.name();
        }
    }

    public static enum PoiSymbol {
        /**
         * Each number matches the constant's position in declaration order, 0 through 24.
         * fromValue matches on these explicit numbers, so new constants need unused numbers, and
         * changing an existing number changes what that int decodes to.
         */
        map(0),
        building(1),
        exclamation(2),
        stop(3),
        accident(4),
        fire(5),
        information(6),
        heart(7),
        man(8),
        truck(9),
        plane(10),
        car(11),
        motorcycle(12),
        zero(13),
        one(14),
        two(15),
        three(16),
        Four(17),
        five(18),
        six(19),
        seven(20),
        eight(21),
        nine(22),
        emptyIcon(23),
        onlyText(24);

        private final int value;

        private PoiSymbol(int value) {
            this.value = value;
        }

        /**
         * Scans every constant; for example fromValue(11) gives car, while any int outside 0 to
         * 24, such as 25, gives null.
         */
        public static PoiExtendedData.PoiSymbol fromValue(int value) {
            PoiExtendedData.PoiSymbol[] symbols = values();
            int length = symbols.length;

            for (int index = 0; index < length; ++index) {
                PoiExtendedData.PoiSymbol status = symbols[index];
                if (status.value == value) {
                    return status;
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
