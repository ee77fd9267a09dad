/*
 * Generic Gson-mapped envelope for one interaction that wraps a payload of type T. Around the
 * payload sit the type, view, style, sound, criticality, response-required and text-to-speech
 * flags, language tag, location, interaction id and metadata. Fields with a SerializedName come
 * from their snake_case JSON keys. The date, chat conversation, external id and sender id have no
 * annotation and are filled through their setters. InteractionType pairs type names with classes
 * that can be passed to Gson as the Type used for T.
 */
package com.pelberen.sdk.models.interactionData;

import com.google.gson.annotations.SerializedName;
import com.pelberen.sdk.models.chat.ChatConversation;

import java.util.Date;

/**
 * T is erased at runtime, so Gson needs a full parameterized Type to build data as T; if the raw
 * class is parsed, data comes out as Gson's generic map or list form.
 */
public class InteractDataModel <T>{
    @SerializedName("critical")
    private boolean                critical;
    @SerializedName("data")
    private T                      data;
    @SerializedName("lang")
    private String                 languageTag;
    /**
     * location is a plain string, while geoloc holds a structured Location; they map to separate
     * JSON keys and can both be present.
     */
    @SerializedName("location")
    private String                 location;
    @SerializedName("geoloc")
    private Location               geoloc;
    /**
     * Primitive booleans are false when their keys are absent, so critical, response_required and
     * tts default to off.
     */
    @SerializedName("response_required")
    private boolean                responseRequired;
    @SerializedName("sound")
    private String                 sound;
    @SerializedName("style")
    private String                 style;
    @SerializedName("tts")
    private boolean                tts;
    @SerializedName("tts_url")
    private String                 ttsUrl;
    @SerializedName("type")
    private String                 type;
    @SerializedName("view")
    private String                 view;
    @SerializedName("interaction_id")
    private String                 interactionId;
    /**
     * Same MetaData type from the metadata key; null when the JSON omits it.
     */
    @SerializedName("metadata")
    private  MetaData       metaData;

    /**
     * These four carry no SerializedName, so Gson maps them by their Java field names if such keys
     * appear; otherwise they stay null until their setters run.
     */
    private Date             date;
    private ChatConversation chatConversation;
    private String           externalId;
    private String           fromId;

    public ChatConversation getChatConversation() {
        return chatConversation;
    }

    public T getData() {
        return data;
    }

    public Date getDate() {
        return date;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getFromId() {
        return fromId;
    }

    public Location getGeoloc() {
        return geoloc;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public String getLocation() {
        return location;
    }

    public MetaData getMetaData() {
        return metaData;
    }

    public String getSound() {
        return sound;
    }

    public String getStyle() {
        return style;
    }

    public String getTtsUrl() {
        return ttsUrl;
    }

    public String getType() {
        return type;
    }

    public String getView() {
        return view;
    }

    public boolean isCritical() {
        return critical;
    }

    public boolean isResponseRequired() {
        return responseRequired;
    }

    public boolean isTts() {
        return tts;
    }

    public void setChatConversation(ChatConversation chatConversation) {
        this.chatConversation = chatConversation;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setGeoloc(Location geoloc) {
        this.geoloc = geoloc;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    public void setResponseRequired(boolean responseRequired) {
        this.responseRequired = responseRequired;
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

    public void setTtsUrl(String ttsUrl) {
        this.ttsUrl = ttsUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setView(String view) {
        this.view = view;
    }
}
