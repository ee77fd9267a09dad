package com.pelberen.sdk.models.presence;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A user's presence: the availability type and the statuses set on it (emergency, lone worker
 * ...). A new presence is Disconnected with no statuses.
 */
public class Presence {

    private PresenceType presenceType = PresenceType.Disconnected;
    private Set<PresenceStatus> presenceStatuses = new HashSet<>();

    public Presence() {
    }

    public Presence(PresenceType presenceType, Set<PresenceStatus> presenceStatuses) {
        this.presenceType = presenceType;
        this.presenceStatuses = presenceStatuses;
    }

    /**
     * The copy has its own status set, so adding or removing on it leaves this one as it is.
     */
    public Presence copy() {
        return new Presence(presenceType, new HashSet<>(presenceStatuses));
    }

    public PresenceType getPresenceType() {
        return presenceType;
    }

    public void setPresenceType(PresenceType presenceType) {
        this.presenceType = presenceType;
    }

    public Set<PresenceStatus> getPresenceStatuses() {
        return presenceStatuses;
    }

    public void setPresenceStatuses(Set<PresenceStatus> presenceStatuses) {
        this.presenceStatuses = presenceStatuses;
    }

    /**
     * A status already present under the same name is replaced, so its new start time counts.
     */
    public void addPresenceStatus(PresenceStatus status) {
        presenceStatuses.remove(status);
        presenceStatuses.add(status);
    }

    public void removePresenceStatus(PresenceStatus status) {
        presenceStatuses.remove(status);
    }

    public boolean isConnected() {
        return presenceType == PresenceType.Connected;
    }

    public boolean isDisconnected() {
        return presenceType == PresenceType.Disconnected;
    }

    public boolean isDND() {
        return presenceType == PresenceType.Dnd;
    }

    public boolean isAway() {
        return presenceType == PresenceType.Away;
    }

    public boolean isEmergencySos() {
        return presenceStatuses.contains(PresenceStatus.emergency);
    }

    public boolean isEmergencyManDown() {
        return presenceStatuses.contains(PresenceStatus.emergencyManDown);
    }

    /**
     * Either kind of emergency: an SOS or a man-down alarm.
     */
    public boolean isEmergency() {
        return isEmergencySos() || isEmergencyManDown();
    }

    public boolean isLoneWorker() {
        return presenceStatuses.contains(PresenceStatus.loneWorker);
    }

    public boolean isWorkingAtRisk() {
        return presenceStatuses.contains(PresenceStatus.workingAtRisk);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Presence)) return false;
        Presence other = (Presence) o;
        return presenceType == other.presenceType && Objects.equals(presenceStatuses, other.presenceStatuses);
    }

    @Override
    public int hashCode() {
        return Objects.hash(presenceType, presenceStatuses);
    }
}
