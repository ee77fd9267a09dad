/*
 * Holds one user's presence snapshot: identity, availability, network and radio status, battery,
 * location, tags and free-form application data. Each field is set by a setter or by the
 * all-fields constructor and read back through a getter. Two getters compute their result instead
 * of returning the field as stored. getLocation hides a location with a zero coordinate, and
 * isEmergency scans the tags for either of two emergency status names. No field is checked when it
 * is written.
 */
package com.pelberen.sdk.models.presence;

import com.pelberen.sdk.models.BluetoothStatus;
import com.pelberen.sdk.models.GpsStatus;
import com.pelberen.sdk.models.NetworkType;
import com.pelberen.sdk.models.WifiStatus;
import com.pelberen.sdk.models.location.ExtendLocation;
import com.pelberen.sdk.models.userProfile.CellularStatus;
import com.pelberen.sdk.services.xmpp.Show;

import java.util.List;

public class PelbeRenPresence {
    long timestamp;

    String userId, orgId;

    String displayName;
    Show availability = Show.unavailable;
    String networkName;
    NetworkType networkType = NetworkType.Unknown;
    /**
     * -1 means the level has not been reported. The same holds for batteryLevel.
     */
    int signalLevel = -1;

    List<TagItem> tags;

    /**
     * Null until set; nothing in this class derives it from the tags.
     */
    PresenceStatus presenceStatuses = null;


    int batteryLevel = -1;
    CellularStatus cellularStatus = CellularStatus.Unknown;
    WifiStatus wifiStatus = WifiStatus.Unknown;
    BluetoothStatus bluetoothStatus = BluetoothStatus.Unknown;
    GpsStatus gpsStatus = GpsStatus.Unknown;
    ExtendLocation location = null;

    String applicationData = null; // custom data per app

    public PelbeRenPresence() {
    }

    /**
     * Treats a location as missing when it is null or when either coordinate is exactly 0. For
     * example, latitude 0 with longitude 10 counts as missing.
     */
    private boolean locationIsValid(ExtendLocation location) {
        return location != null && location.getLongitude() != 0 && location.getLatitude() != 0;
    }

    public String getApplicationData() {
        return applicationData;
    }

    public Show getAvailability() {
        return availability;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public BluetoothStatus getBluetoothStatus() {
        return bluetoothStatus;
    }

    public CellularStatus getCellularStatus() {
        return cellularStatus;
    }

    public String getDisplayName() {
        return displayName;
    }

    public GpsStatus getGpsStatus() {
        return gpsStatus;
    }

    /**
     * setLocation stores any value, and the filtering happens here on read. A stored location with
     * a zero latitude or longitude comes back as null, so callers must handle null even after a
     * location was set.
     */
    public ExtendLocation getLocation() {
        if (!locationIsValid(location)) {
            return null;
        }
        return location;
    }

    public String getNetworkName() {
        return networkName;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public String getOrgId() {
        return orgId;
    }

    public PresenceStatus getPresenceStatuses() {
        return presenceStatuses;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    /**
     * Returns the same list reference that was stored, so changes a caller makes to it show up in
     * this object. Null when no tags were set.
     */
    public List<TagItem> getTags() {
        return tags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public WifiStatus getWifiStatus() {
        return wifiStatus;
    }

    /**
     * Returns true when any tag id equals, ignoring case, the name of PresenceStatus.emergency or
     * PresenceStatus.emergencyManDown. The presenceStatuses field is not consulted. Null tags give
     * false.
     */
    public boolean isEmergency(){
        if(tags != null) {
            for (TagItem tagItem : tags) {
                if (tagItem.getId().equalsIgnoreCase(PresenceStatus.emergency.getName()) || tagItem.getId().equalsIgnoreCase(PresenceStatus.emergencyManDown.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setApplicationData(String applicationData) {
        this.applicationData = applicationData;
    }

    public void setAvailability(Show availability) {
        this.availability = availability;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBluetoothStatus(BluetoothStatus bluetoothStatus) {
        this.bluetoothStatus = bluetoothStatus;
    }

    public void setCellularStatus(CellularStatus cellularStatus) {
        this.cellularStatus = cellularStatus;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setGpsStatus(GpsStatus gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public void setLocation(ExtendLocation location) {
        this.location = location;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setPresenceStatuses(PresenceStatus presenceStatuses) {
        this.presenceStatuses = presenceStatuses;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public void setTags(List<TagItem> tags) {
        this.tags = tags;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWifiStatus(WifiStatus wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

    /**
     * Copies every argument as given, so a null enum or location passed here replaces the defaults
     * that the no-argument constructor would keep.
     */
    public PelbeRenPresence(long timestamp, String userId, String orgId, String displayName, Show availability, NetworkType networkType, String networkName,
                              int signalLevel, int batteryLevel, CellularStatus cellularStatus, WifiStatus wifiStatus, BluetoothStatus bluetoothStatus,
                              GpsStatus gpsStatus, ExtendLocation location, String applicationData, PresenceStatus presenceStatuses, List<TagItem> tags) {
        this.timestamp = timestamp;
        this.userId = userId;
        this.orgId = orgId;
        this.displayName = displayName;
        this.availability = availability;
        this.networkType = networkType;
        this.networkName = networkName;
        this.signalLevel = signalLevel;
        this.batteryLevel = batteryLevel;
        this.cellularStatus = cellularStatus;
        this.wifiStatus = wifiStatus;
        this.bluetoothStatus = bluetoothStatus;
        this.gpsStatus = gpsStatus;
        this.location = location;
        this.applicationData = applicationData;
        this.presenceStatuses = presenceStatuses;
        this.tags = tags;
    }
}
