/*
 * Mutable bean collecting app, client and device details in one flat object: it combines the
 * identifiers at the top of LoginByDeviceAwsRequest (appId, clientRole, clientVersion, imei, imsi)
 * with the device details of LoginExtendedData, but under its own names for the two tokens. Fields
 * have plain getters and setters with no checks or annotations.
 */
package com.pelberen.sdk.models;

public class LoginMetaData {
   private String appId;
   private String appVersion;
   private String clientRole;
   /**
    * clientVersion is a primitive int, so it reads as 0 until set, while every String field reads
    * as null.
    */
   private int  clientVersion;
   private String deviceModel;
   private String deviceType;
   private String  imei;
   private String  imsi;
   private String  osVersion;
   /**
    * Named pushNotificationToken and voipPushNotificationToken here, against notificationToken and
    * voipToken in LoginExtendedData, so code moving values between them must map the names by
    * hand.
    */
   private String pushNotificationToken;
   private String voipPushNotificationToken;

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getClientRole() {
        return clientRole;
    }

    public int getClientVersion() {
        return clientVersion;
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

    public String getOsVersion() {
        return osVersion;
    }

    public String getPushNotificationToken() {
        return pushNotificationToken;
    }

    public String getVoipPushNotificationToken() {
        return voipPushNotificationToken;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setClientRole(String clientRole) {
        this.clientRole = clientRole;
    }

    public void setClientVersion(int clientVersion) {
        this.clientVersion = clientVersion;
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

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPushNotificationToken(String pushNotificationToken) {
        this.pushNotificationToken = pushNotificationToken;
    }

    public void setVoipPushNotificationToken(String voipPushNotificationToken) {
        this.voipPushNotificationToken = voipPushNotificationToken;
    }
}
