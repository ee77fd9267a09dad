/*
 * Gives this screen's code a typed entry point to each global navigation action by forwarding to
 * GlobalDirections. Every method takes no arguments, keeps no state and returns whatever
 * NavDirections its matching GlobalDirections factory builds, so the methods can be called in any
 * order and any number of times. Which destination, arguments and options each action carries is
 * decided entirely inside GlobalDirections.
 */
package com.belrorix.android.apis.features.notification.ui;

import androidx.navigation.NavDirections;

import navgraph.GlobalDirections;

/**
 * Offers the same 22 actions as PolicyQrScannerFragmentDirections, one static method per
 * destination; a new global destination is reachable through this class only once a forwarding
 * method is added here as well.
 */
public class NotificationFragmentDirections {
    /**
     * Private, so the class is never instantiated from outside and is used only through its static
     * methods.
     */
    private NotificationFragmentDirections() {
    }

    /**
     * Passes nothing to GlobalDirections.settings(), so any arguments or options on this action
     * come only from that factory.
     */
    public static NavDirections actionGlobalToSettings() {
        return GlobalDirections.settings();
    }

    public static NavDirections actionGlobalToChangePassword() {
        return GlobalDirections.changePassword();
    }

    public static NavDirections actionGlobalToLockPatternsSettings() {
        return GlobalDirections.lockPatternsSettings();
    }

    public static NavDirections actionGlobalToUtil() {
        return GlobalDirections.util();
    }

    public static NavDirections actionGlobalToDashboard() {
        return GlobalDirections.dashboard();
    }

    public static NavDirections actionGlobalToMessages() {
        return GlobalDirections.messages();
    }

    public static NavDirections actionGlobalToDebugList() {
        return GlobalDirections.debugList();
    }

    public static NavDirections actionGlobalToResponder() {
        return GlobalDirections.responder();
    }

    public static NavDirections actionGlobalToNotifications() {
        return GlobalDirections.notifications();
    }

    /**
     * Unlike the other methods, this name has no To; callers must use it exactly as written to
     * reach the profile destination.
     */
    public static NavDirections actionGlobalProfile() {
        return GlobalDirections.profile();
    }

    public static NavDirections actionGlobalToContact() {
        return GlobalDirections.contact();
    }

    public static NavDirections actionGlobalToRingTones() {
        return GlobalDirections.ringTones();
    }

    public static NavDirections actionGlobalToReport() {
        return GlobalDirections.report();
    }

    public static NavDirections actionGlobalToUpdate() {
        return GlobalDirections.update();
    }

    public static NavDirections actionGlobalToJournal() {
        return GlobalDirections.journal();
    }

    public static NavDirections actionGlobalToJournalMap() {
        return GlobalDirections.journalMap();
    }

    public static NavDirections actionGlobalToSosInstructions() {
        return GlobalDirections.sosInstructions();
    }

    public static NavDirections actionGlobalToAssetLookupSearch() {
        return GlobalDirections.assetLookupSearch();
    }

    public static NavDirections actionGlobalToPolicy() {
        return GlobalDirections.policy();
    }

    public static NavDirections actionGlobalToEscort() {
        return GlobalDirections.escort();
    }

    public static NavDirections actionGlobalToPolicyQrScanner() {
        return GlobalDirections.policyQrScanner();
    }

    public static NavDirections actionGlobalToPtt() {
        return GlobalDirections.ptt();
    }
}
