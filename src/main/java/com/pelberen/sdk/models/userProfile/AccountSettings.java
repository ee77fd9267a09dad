/*
 * Carries one account's feature switches, such as SOS, location, chat, map and task management,
 * together with identity and sign-in values: organisation and user ids, user name, password,
 * display name, priority and two tokens. Every value is a plain field with a getter and a setter,
 * except that the map token has only a setter here. A second object can be made from an existing
 * one through the copy constructor.
 */
package com.pelberen.sdk.models.userProfile;

public class AccountSettings {
    /**
     * Feature flags start false on a new object and are changed through the setters below or
     * copied from another instance.
     */
    private boolean geofencing;
    private boolean location;
    private boolean criticalAlert;
    private boolean recordPtt;
    private boolean PTTLock;
    private boolean indoorLocation;
    private boolean sos;
    private boolean ptv;
    private boolean chat;
    private boolean privateMaps;
    private boolean manageGroups;
    private boolean playback;
    private boolean sendSplashMessages;
    private boolean safeWorker;
    private boolean map;
    private boolean manDown;
    private boolean taskManagement;
    private boolean searchUnlinkedUsers;
    // The signed-in account: who it is, its SIP credentials and call priority, and its tokens.
    private String orgId;
    private String userId;
    private String userName;
    /**
     * Kept as a plain String field, returned by getPassword and copied along with the other
     * fields.
     */
    private String password;
    private String displayName;
    /**
     * Default 0 on a new object; being an int, it is never null, unlike the string fields.
     */
    private int priority;
    private String accessToken;
    /**
     * Set by setMapboxToken and copied by the copy constructor; no getter for it exists in this
     * class.
     */
    private String mapboxToken;

    /**
     * Leaves every flag false, every string null and priority 0.
     */
    public AccountSettings() {
    }

    /**
     * Copies every field, so the copy can change while the original keeps its values.
     */
    public AccountSettings(AccountSettings other) {
        geofencing = other.geofencing;
        location = other.location;
        criticalAlert = other.criticalAlert;
        recordPtt = other.recordPtt;
        PTTLock = other.PTTLock;
        indoorLocation = other.indoorLocation;
        sos = other.sos;
        ptv = other.ptv;
        chat = other.chat;
        privateMaps = other.privateMaps;
        manageGroups = other.manageGroups;
        playback = other.playback;
        sendSplashMessages = other.sendSplashMessages;
        safeWorker = other.safeWorker;
        map = other.map;
        manDown = other.manDown;
        taskManagement = other.taskManagement;
        searchUnlinkedUsers = other.searchUnlinkedUsers;
        orgId = other.orgId;
        userId = other.userId;
        userName = other.userName;
        password = other.password;
        displayName = other.displayName;
        priority = other.priority;
        accessToken = other.accessToken;
        mapboxToken = other.mapboxToken;
    }

    /**
     * The getter and setter pairs for the identity fields and tokens store and return each value
     * as given, with no null or empty check.
     */
    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setMapboxToken(String mapboxToken) {
        this.mapboxToken = mapboxToken;
    }

    /**
     * Each isX getter returns its flag unchanged; isSOS, isPTV and isPTTLock read the fields sos,
     * ptv and PTTLock.
     */
    public boolean isSOS() {
        return sos;
    }
    public boolean isPTV() {
        return ptv;
    }
    public boolean isGeofencing() {
        return geofencing;
    }
    public boolean isLocation() {
        return location;
    }
    public boolean isCriticalAlert() {
        return criticalAlert;
    }
    public boolean isRecordPtt() {
        return recordPtt;
    }
    public boolean isPTTLock() {
        return PTTLock;
    }
    public boolean isIndoorLocation() {
        return indoorLocation;
    }
    public boolean isChat() {
        return chat;
    }
    public boolean isPrivateMaps() {
        return privateMaps;
    }
    public boolean isManageGroups() {
        return manageGroups;
    }
    public boolean isPlayback() {
        return playback;
    }
    public boolean isSendSplashMessages(){ return sendSplashMessages; }
    public boolean isSafeWorker() {return safeWorker; }
    public boolean isMap() {return map;}
    public boolean isManDown() {return manDown;}
    public boolean isTaskManagement() {return taskManagement;}
    public boolean isSearchUnlinkedUsers() {return searchUnlinkedUsers;}



    /**
     * Each setter writes exactly one flag: setPTV and setCriticalAlert both take a parameter named
     * panic but write ptv and criticalAlert respectively, and no setter validates its input.
     */
    public void setSOS(boolean s){
        this.sos = s;
    }
    public void setPTV(boolean panic){
        this.ptv = panic;
    }
    public void setGeofencing(boolean geo){
        this.geofencing = geo;
    }
    public void setLocation(boolean loc){
        this.location = loc;
    }
    public void setCriticalAlert(boolean panic){
        this.criticalAlert = panic;
    }
    public void setRecordPtt(boolean record){
        this.recordPtt = record;
    }
    public void setPTTLock(boolean lock){
        this.PTTLock = lock;
    }
    public void setIndoorLocation(boolean indoors){
        this.indoorLocation = indoors;
    }
    public void setChat(boolean chat) {
        this.chat = chat;
    }
    public void setPrivateMaps(boolean pvm) {
        this.privateMaps = pvm;
    }
    public void setManageGroups(boolean mg) {
        this.manageGroups = mg;
    }
    public void setPlayback(boolean pb) {this.playback = pb;}
    public void setSendSplashMessages(boolean msm) {this.sendSplashMessages = msm;}
    public void setSafeWorker(boolean safeWorker) {this.safeWorker = safeWorker;}
    public void setMap(boolean map) {this.map = map;}
    public void setManDown(boolean manDown) {this.manDown = manDown;}
    public void setTaskManagement(boolean taskManagement) {this.taskManagement = taskManagement;}
    public void setSearchUnlinkedUsers(boolean searchUnlinkedUsers) {this.searchUnlinkedUsers = searchUnlinkedUsers;}
}
