package com.pelberen.sdk.models;

/**
 * The one-time-password login settings: the URL a device session is requested from and ended at.
 */
public class OtpSettings {

    private String requestWbAuthUrl;

    /**
     * Copies the source; a null source leaves the URL null.
     */
    public OtpSettings(OtpSettings otpSettings) {
        if (otpSettings == null) return;
        this.requestWbAuthUrl = otpSettings.requestWbAuthUrl;
    }

    public String getRequestWbAuthUrl() {
        return requestWbAuthUrl;
    }

    public void setRequestWbAuthUrl(String requestWbAuthUrl) {
        this.requestWbAuthUrl = requestWbAuthUrl;
    }
}
