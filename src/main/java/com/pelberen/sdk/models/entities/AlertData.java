/*
 * Gson model for one alert setting: an alert string, a sound, a style and a tts flag, each bound
 * to its JSON key by @SerializedName and read or changed through plain getters and setters.
 */
package com.pelberen.sdk.models.entities;

import com.google.gson.annotations.SerializedName;

public class AlertData {
    @SerializedName("style")
    private String style;
    /**
     * tts starts false, so an object read from JSON without a "tts" key reports false.
     */
    @SerializedName("tts")
    private boolean tts = false;
    @SerializedName("alert")
    private String alert;
    @SerializedName("sound")
    private String sound;

    public AlertData() {
    }

    public String getAlert() {
        return this.alert;
    }

    public String getSound() {
        return this.sound;
    }

    public String getStyle() {
        return this.style;
    }

    public boolean isTts() {
        return this.tts;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setTts(boolean tts) {
        this.tts = tts;
    }
}
