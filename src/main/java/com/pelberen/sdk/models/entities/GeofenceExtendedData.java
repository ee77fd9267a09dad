/*
 * Gson model of a geofence that extends MapEntity with a polygon area, a proximity value, alert
 * flags, contact lists, and one AlertStyle each for entering and leaving. Every field is bound to
 * a JSON key by @SerializedName and exposed through plain getters and setters. The copy
 * constructor builds a new geofence from another one, keeping only the first element of its area
 * and sharing the ring, the contact lists and the AlertStyle objects with the source by reference.
 */
package com.pelberen.sdk.models.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GeofenceExtendedData extends MapEntity {
    /**
     * Three levels of lists read from the "coordinates" key; a copy keeps only element 0 of the
     * outermost list, so any later elements are dropped when copying.
     */
    @SerializedName("coordinates")
    private List<List<List<Double>>> area;
    @SerializedName("proximity")
    private int proximity;
    @SerializedName("active")
    private boolean active;
    /**
     * The JSON key is "dynamicGroups" while the field is singular; Gson follows the key string, so
     * renaming the field leaves the wire format unchanged, but editing the key breaks reading.
     */
    @SerializedName("dynamicGroups")
    private boolean dynamicGroup;
    /**
     * Read from and written to "effected_users"; that exact key must stay for the list to be
     * filled from JSON.
     */
    @SerializedName("effected_users")
    private List<String> affectedContacts;
    @SerializedName("alerted_contacts")
    private List<String> alertedContacts;
    @SerializedName("receivers")
    private List<String> receivers;
    /**
     * alertOnEnter and alertOnLeave are separate flags from the matching AlertStyle fields;
     * nothing in this class ties a flag to the presence of its style.
     */
    @SerializedName("alert_on_enter")
    private boolean alertOnEnter;
    @SerializedName("alert_on_leave")
    private boolean alertOnLeave;
    @SerializedName("alert_on_enter_style")
    private AlertStyle alertOnEnterStyle;
    @SerializedName("alert_on_leave_style")
    private AlertStyle alertOnLeaveStyle;
    @SerializedName("alarm")
    private boolean alarm;
    @SerializedName("editable")
    private boolean editable;

    public GeofenceExtendedData() {
    }

    public List<String> getAffectedContacts() {
        return this.affectedContacts;
    }

    public AlertStyle getAlertOnEnterStyle() {
        return this.alertOnEnterStyle;
    }

    public AlertStyle getAlertOnLeaveStyle() {
        return this.alertOnLeaveStyle;
    }

    public List<String> getAlertedContacts() {
        return this.alertedContacts;
    }

    public List<List<List<Double>>> getArea() {
        return this.area;
    }

    public int getProximity() {
        return this.proximity;
    }

    public List<String> getReceivers() {
        return this.receivers;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isAlarm() {
        return this.alarm;
    }

    public boolean isAlertOnEnter() {
        return this.alertOnEnter;
    }

    public boolean isAlertOnLeave() {
        return this.alertOnLeave;
    }

    public boolean isDynamicGroup() {
        return this.dynamicGroup;
    }

    public boolean isEditable() {
        return this.editable;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAffectedContacts(List<String> affectedContacts) {
        this.affectedContacts = affectedContacts;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public void setAlertOnEnter(boolean alertOnEnter) {
        this.alertOnEnter = alertOnEnter;
    }

    public void setAlertOnEnterStyle(AlertStyle alertOnEnterStyle) {
        this.alertOnEnterStyle = alertOnEnterStyle;
    }

    public void setAlertOnLeave(boolean alertOnLeave) {
        this.alertOnLeave = alertOnLeave;
    }

    public void setAlertOnLeaveStyle(AlertStyle alertOnLeaveStyle) {
        this.alertOnLeaveStyle = alertOnLeaveStyle;
    }

    public void setAlertedContacts(List<String> alertedContacts) {
        this.alertedContacts = alertedContacts;
    }

    public void setArea(List<List<List<Double>>> area) {
        this.area = area;
    }

    public void setDynamicGroup(boolean dynamicGroup) {
        this.dynamicGroup = dynamicGroup;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setProximity(int proximity) {
        this.proximity = proximity;
    }

    public void setReceivers(List<String> receivers) {
        this.receivers = receivers;
    }

    /**
     * Passes other to the superclass constructor first, then copies this class's fields.
     * other.area must be non-null and hold at least one element: a null area throws
     * NullPointerException and an empty one IndexOutOfBoundsException.
     */
    public GeofenceExtendedData(GeofenceExtendedData other) {
        super(other);
        // Only the outer ring of the polygon is copied
        List<List<List<Double>>> geofencePoli = new ArrayList<>();
        // The ring list itself is added, not copied, so changing its points through either object
        // changes both.
        geofencePoli.add(other.area.get(0));
        this.area = geofencePoli;
        this.proximity = other.proximity;
        this.active = other.active;
        this.dynamicGroup = other.dynamicGroup;
        // These three lists are assigned by reference, so the copy and the source share them, and
        // adding or removing a contact through one shows in the other.
        this.affectedContacts = other.affectedContacts;
        this.alertedContacts = other.alertedContacts;
        this.receivers = other.receivers;
        this.alertOnEnter = other.alertOnEnter;
        this.alertOnLeave = other.alertOnLeave;
        // The AlertStyle objects are shared the same way, so a setter called on one style affects
        // both geofences.
        this.alertOnEnterStyle = other.alertOnEnterStyle;
        this.alertOnLeaveStyle = other.alertOnLeaveStyle;
        this.alarm = other.alarm;
        this.editable = other.editable;
    }
}
