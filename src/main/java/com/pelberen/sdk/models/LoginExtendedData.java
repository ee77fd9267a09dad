/*
 * Mutable bean of device and app details that LoginByDeviceAwsRequest carries as its
 * loginExtendedData; every field is a String with a plain getter and setter, and unset ones stay
 * null.
 */
package com.pelberen.sdk.models;

public class LoginExtendedData {
   private String appVersion;
   private String deviceModel;
   private String deviceType;
   /**
    * These are separate from the imei and imsi fields of the outer request.
    */
   private String imei;
   private String imsi;
   /**
    * LoginMetaData has pushNotificationToken and voipPushNotificationToken instead of these two
    * names; nothing here copies between the two classes, so each is filled separately.
    */
   private String notificationToken;
   private String osVersion;
   private String voipToken;

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getNotificationToken() {
        return notificationToken;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getVoipToken() {
        return voipToken;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setVoipToken(String voipToken) {
        this.voipToken = voipToken;
    }
}
