/*
 * Mutable bean gathering the values of a device login request: a token, app and client
 * identifiers, a client role and version, device identifiers and a nested LoginExtendedData. It
 * has no serialization annotations, so if Gson writes it the keys follow the field names and
 * renaming a field changes the output.
 */
package com.pelberen.sdk.models;

public class LoginByDeviceAwsRequest {
   private String accessToken;
   private  String appId;
   private  String clientAppId;
   private  String clientRole;
   /**
    * clientVersion is a primitive int, so an unset value reads as 0.
    */
   private  int clientVersion;
   /**
    * imei and imsi are held here and again inside loginExtendedData; nothing here keeps them in
    * step, so each copy is set on its own.
    */
   private  String imei;
   private String imsi;
   private  LoginExtendedData loginExtendedData;
   private String vendor;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAppId() {
        return appId;
    }

    public String getClientAppId() {
        return clientAppId;
    }

    public String getClientRole() {
        return clientRole;
    }

    public int getClientVersion() {
        return clientVersion;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public LoginExtendedData getLoginExtendedData() {
        return loginExtendedData;
    }

    public String getVendor() {
        return vendor;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClientAppId(String clientAppId) {
        this.clientAppId = clientAppId;
    }

    public void setClientRole(String clientRole) {
        this.clientRole = clientRole;
    }

    public void setClientVersion(int clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setLoginExtendedData(LoginExtendedData loginExtendedData) {
        this.loginExtendedData = loginExtendedData;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
