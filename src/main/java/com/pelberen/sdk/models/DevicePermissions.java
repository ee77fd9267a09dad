/*
 * Records the state of six device permissions, each as a PermissionState, under the JSON keys in
 * the annotations so Gson can read or write the whole set. Unset fields stay null, which a caller
 * must tell apart from none. PermissionState carries an int code for each state and can be rebuilt
 * from it.
 */
package com.pelberen.sdk.models;

import com.google.gson.annotations.SerializedName;

public class DevicePermissions {
    @SerializedName("batteryOptimization")
    private PermissionState batteryOptimization;
    @SerializedName("camera")
    private PermissionState camera;
    @SerializedName("location")
    private PermissionState location;
    @SerializedName("mic")
    private PermissionState mic;
    @SerializedName("phoneState")
    private PermissionState phoneState;
    @SerializedName("storage")
    private PermissionState storage;

    public PermissionState getBatteryOptimization() {
        return this.batteryOptimization;
    }

    public PermissionState getCamera() {
        return this.camera;
    }

    public PermissionState getLocation() {
        return this.location;
    }

    public PermissionState getMic() {
        return this.mic;
    }

    public PermissionState getPhoneState() {
        return this.phoneState;
    }

    public PermissionState getStorage() {
        return this.storage;
    }

    public void setBatteryOptimization(PermissionState batteryOptimization) {
        this.batteryOptimization = batteryOptimization;
    }

    public void setCamera(PermissionState camera) {
        this.camera = camera;
    }

    public void setLocation(PermissionState location) {
        this.location = location;
    }

    public void setMic(PermissionState mic) {
        this.mic = mic;
    }

    public void setPhoneState(PermissionState phoneState) {
        this.phoneState = phoneState;
    }

    public void setStorage(PermissionState storage) {
        this.storage = storage;
    }

    /**
     * Gson writes these constants by name, such as "whileUsing", not by their codes; the codes are
     * only reached through get() and fromValue.
     */
    public enum PermissionState {
        none(0),
        whileUsing(1),
        full(2);

        private final int value;

        PermissionState(int value) {
            this.value = value;
        }

        /**
         * Scans the three constants; codes other than 0, 1 and 2, such as -1, return null rather
         * than none.
         */
        public static PermissionState fromValue(int value) {
            for (PermissionState permissionState : PermissionState.values()) {
                if (permissionState.value == value) {
                    return permissionState;
                }
            }
            return null;
        }

        public int get() {
            return this.value;
        }

        /**
         * name() here gives the same text as the default toString.
         */
        @Override
        public String toString() {
            return name();
        }
    }
}
