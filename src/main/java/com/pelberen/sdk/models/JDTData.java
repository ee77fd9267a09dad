/*
 * Gson model holding a flat set of string and int values read from JSON, each private field tied
 * to its JSON key by the annotation. Getters and setters pass values through unchanged, so the
 * object can be filled by Gson or built by hand. Four keys, orgId, sipPassword, userId and
 * xmppPassword, match the ones in Data, so one JSON body can fill either class.
 */
package com.pelberen.sdk.models;

import com.google.gson.annotations.SerializedName;

public class JDTData {
    @SerializedName("acr")
    private String acr;
    /**
     * Several JSON keys are snake_case (at_hash, auth_time, session_state) while the Java names
     * are camelCase; the annotation strings, not the field names, must match the JSON, so a Java
     * field can be renamed freely but the key text cannot.
     */
    @SerializedName("at_hash")
    private String atHash;
    @SerializedName("aud")
    private String aud;
    /**
     * auth_time, exp and iat are int fields, so Gson can only fill them from whole numbers within
     * int range; a missing key leaves 0, not null.
     */
    @SerializedName("auth_time")
    private int authTime;
    @SerializedName("azp")
    private String azp;
    @SerializedName("exp")
    private int exp;
    @SerializedName("iat")
    private int iat;
    @SerializedName("iss")
    private String iss;
    @SerializedName("jti")
    private String jti;
    /**
     * This key is camelCase in JSON too, unlike the snake_case keys around it.
     */
    @SerializedName("mapboxToken")
    private String mapboxToken;
    @SerializedName("nonce")
    private String nonce;
    @SerializedName("orgId")
    private String orgId;
    @SerializedName("session_state")
    private String sessionState;
    @SerializedName("sid")
    private String sid;
    @SerializedName("sipPassword")
    private String sipPassword;
    @SerializedName("sub")
    private String sub;
    @SerializedName("typ")
    private String typ;
    @SerializedName("userId")
    private String userId;
    @SerializedName("xmppPassword")
    private String xmppPassword;

    /**
     * The no-arg constructor lets Gson create the object before it sets the fields.
     */
    public JDTData() {
        super();
    }
    public String getAcr() {
        return this.acr;
    }
    public String getAtHash() {
        return this.atHash;
    }
    public String getAud() {
        return this.aud;
    }
    public int getAuthTime() {
        return this.authTime;
    }
    public String getAzp() {
        return this.azp;
    }
    public int getExp() {
        return this.exp;
    }
    public int getIat() {
        return this.iat;
    }
    public String getIss() {
        return this.iss;
    }
    public String getJti() {
        return this.jti;
    }
    public String getMapboxToken() {
        return this.mapboxToken;
    }
    public String getNonce() {
        return this.nonce;
    }
    public String getOrgId() {
        return this.orgId;
    }
    public String getSessionState() {
        return this.sessionState;
    }
    public String getSid() {
        return this.sid;
    }
    public String getSipPassword() {
        return this.sipPassword;
    }
    public String getSub() {
        return this.sub;
    }
    public String getTyp() {
        return this.typ;
    }
    public String getUserId() {
        return this.userId;
    }
    public String getXmppPassword() {
        return this.xmppPassword;
    }
    /**
     * Setters store the value as given, with no checks; a null string stays null.
     */
    public void setAcr(String value) {
        this.acr = value;
    }
    public void setAtHash(String value) {
        this.atHash = value;
    }
    public void setAud(String value) {
        this.aud = value;
    }
    public void setAuthTime(int value) {
        this.authTime = value;
    }
    public void setAzp(String value) {
        this.azp = value;
    }
    public void setExp(int value) {
        this.exp = value;
    }
    public void setIat(int value) {
        this.iat = value;
    }
    public void setIss(String value) {
        this.iss = value;
    }
    public void setJti(String value) {
        this.jti = value;
    }
    public void setMapboxToken(String value) {
        this.mapboxToken = value;
    }
    public void setNonce(String value) {
        this.nonce = value;
    }
    public void setOrgId(String value) {
        this.orgId = value;
    }
    public void setSessionState(String value) {
        this.sessionState = value;
    }
    public void setSid(String value) {
        this.sid = value;
    }
    public void setSipPassword(String value) {
        this.sipPassword = value;
    }
    public void setSub(String value) {
        this.sub = value;
    }
    public void setTyp(String value) {
        this.typ = value;
    }
    public void setUserId(String value) {
        this.userId = value;
    }
    public void setXmppPassword(String value) {
        this.xmppPassword = value;
    }
}
