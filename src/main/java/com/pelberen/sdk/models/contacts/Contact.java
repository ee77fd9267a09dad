/*
 * Base model for every contact-list entry, whether user, group or camera. It holds identity,
 * capabilities, mute and push-to-talk settings, images and search-match flags. Identity is the id
 * string alone: equals and hashCode both read only the id, so two instances with the same id act
 * as one key in hash sets and maps, whatever their other fields hold. Subclass constructors set
 * the type, and a plain Contact keeps the type none. Every other member is a plain getter or
 * setter with no validation.
 */
package com.pelberen.sdk.models.contacts;

import android.net.Uri;
import android.text.TextUtils;

import com.pelberen.sdk.models.location.ExtendLocation;

public class Contact {
    /**
     * Starts as an empty string rather than null, so two freshly built contacts compare equal
     * until one of them gets an id.
     */
    private String id = "";
    private String displayName;
    private int priority;
    private ContactType type = ContactType.none;
    private boolean messageSupport;
    private boolean videoSupport;
    /**
     * Audio is the only capability that is on by default; message, video and map support start
     * false.
     */
    private boolean audioSupport = true;
    private boolean mapSupport;
    private ExtendLocation location;
    private boolean mutePtt = false;
    private boolean muteChat = false;
    private int pttTime;
    private boolean enabledPttLocking;
    private boolean groupOnlyBroadcast;
    private Uri thumbnailUri;
    private Uri bigImageUri;
    private boolean isGroupAdmin;
    private String color;
    private boolean favorite = false;
    /**
     * These strings start empty rather than null, so a reader before any setter needs no null
     * check. The setters still accept null. The displayName, color and uri fields have no default
     * and start null.
     */
    private String role = "";
    private String department = "";
    private String shortCode = "";
    private String info = "";
    private String phone = "";
    private String email = "";
    private String uri;
    /**
     * The four match flags are set independently through their setters; nothing in this class
     * derives them from the fields they are named after.
     */
    private boolean matchRole;
    private boolean matchDepartment;
    private boolean matchShortCode;
    private boolean matchInfo;
    private boolean isLocal;
    private boolean isPinned = false;
    private String pushToAction = "";
    private String permission = "";

    @Override
    public boolean equals(Object o) {
        // Two contacts are equal when their ids are equal, whatever their subclass or other
        // fields, so a User and a Group with the same id compare equal. TextUtils.equals also
        // treats two null ids as equal.
        return this == o || (o instanceof Contact && TextUtils.equals(id, ((Contact) o).id));

    }

    @Override
    public int hashCode() {
        // Consistent with equals, this hashes only the id and uses 0 for a null id, so contacts
        // with equal ids fall in the same hash bucket.
        return id == null ? 0 : id.hashCode();
    }

    public Uri getBigImageUri() {
        return bigImageUri;
    }

    public String getColor() {
        return color;
    }

    public String getDepartment() {
        return department;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    /**
     * User overrides this getter and takes its location from its presence instead, so setLocation
     * has no effect on what a User reports.
     */
    public ExtendLocation getLocation() {
        return location;
    }

    public String getPermission() {
        return permission;
    }

    public String getPhone() {
        return phone;
    }

    public int getPriority() {
        return priority;
    }

    public int getPttTime() {
        return pttTime;
    }

    public String getPushToAction() {
        return pushToAction;
    }

    public String getRole() {
        return role;
    }

    public String getShortCode() {
        return shortCode;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public ContactType getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public boolean isAudioSupport() {
        return audioSupport;
    }

    public boolean isEnabledPttLocking() {
        return enabledPttLocking;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isGroupAdmin() {
        return isGroupAdmin;
    }

    public boolean isGroupOnlyBroadcast() {
        return groupOnlyBroadcast;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean isMapSupport() {
        return mapSupport;
    }

    public boolean isMatchDepartment() {
        return matchDepartment;
    }

    public boolean isMatchInfo() {
        return matchInfo;
    }

    public boolean isMatchRole() {
        return matchRole;
    }

    public boolean isMatchShortCode() {
        return matchShortCode;
    }

    public boolean isMessageSupport() {
        return messageSupport;
    }

    public boolean isMuteChat() {
        return muteChat;
    }

    public boolean isMutePtt() {
        return mutePtt;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public boolean isVideoSupport() {
        return videoSupport;
    }

    public void setAudioSupport(boolean audioSupport) {
        this.audioSupport = audioSupport;
    }

    public void setBigImageUri(Uri bigImageUri) {
        this.bigImageUri = bigImageUri;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnabledPttLocking(boolean enabledPttLocking) {
        this.enabledPttLocking = enabledPttLocking;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setGroupAdmin(boolean groupAdmin) {
        isGroupAdmin = groupAdmin;
    }

    public void setGroupOnlyBroadcast(boolean groupOnlyBroadcast) {
        this.groupOnlyBroadcast = groupOnlyBroadcast;
    }

    /**
     * Changing the id changes both equality and the hash code. A contact must not get a new id
     * while it is stored in a HashSet or used as a HashMap key, or lookups will no longer find it.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setLocation(ExtendLocation location) {
        this.location = location;
    }

    public void setMapSupport(boolean mapSupport) {
        this.mapSupport = mapSupport;
    }

    public void setMatchDepartment(boolean matchDepartment) {
        this.matchDepartment = matchDepartment;
    }

    public void setMatchInfo(boolean matchInfo) {
        this.matchInfo = matchInfo;
    }

    public void setMatchRole(boolean matchRole) {
        this.matchRole = matchRole;
    }

    public void setMatchShortCode(boolean matchShortCode) {
        this.matchShortCode = matchShortCode;
    }

    public void setMessageSupport(boolean messageSupport) {
        this.messageSupport = messageSupport;
    }

    public void setMuteChat(boolean muteChat) {
        this.muteChat = muteChat;
    }

    public void setMutePtt(boolean mutePtt) {
        this.mutePtt = mutePtt;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPttTime(int pttTime) {
        this.pttTime = pttTime;
    }

    public void setPushToAction(String pushToAction) {
        this.pushToAction = pushToAction;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    /**
     * Subclass constructors call this to set their kind. A later call can make the type disagree
     * with the runtime class.
     */
    public void setType(ContactType type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setVideoSupport(boolean videoSupport) {
        this.videoSupport = videoSupport;
    }
}
