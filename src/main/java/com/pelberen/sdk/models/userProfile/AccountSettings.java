package com.pelberen.sdk.models.userProfile;

public class AccountSettings {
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
