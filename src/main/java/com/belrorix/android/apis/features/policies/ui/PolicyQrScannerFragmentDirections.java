package com.belrorix.android.apis.features.policies.ui;

import androidx.navigation.NavDirections;

import navgraph.AudioRouteState;

/**
 * Every action delegates to the shared AudioRouteState factory. Each method therefore returns the
 * same NavDirections as the identically named method in NotificationFragmentDirections, and a
 * route changed there changes here too.
 */
public class PolicyQrScannerFragmentDirections {
    /**
     * The private constructor blocks instances; the class holds no state and is used only through
     * its static methods.
     */
    private PolicyQrScannerFragmentDirections() {
    }

    public static NavDirections actionGlobalToSettings() {
        return AudioRouteState.settings();
    }

    public static NavDirections actionGlobalToChangePassword() {
        return AudioRouteState.changePassword();
    }

    public static NavDirections actionGlobalToLockPatternsSettings() {
        return AudioRouteState.lockPatternsSettings();
    }

    public static NavDirections actionGlobalToUtil() {
        return AudioRouteState.util();
    }

    public static NavDirections actionGlobalToDashboard() {
        return AudioRouteState.dashboard();
    }

    public static NavDirections actionGlobalToMessages() {
        return AudioRouteState.messages();
    }

    public static NavDirections actionGlobalToDebugList() {
        return AudioRouteState.debugList();
    }

    public static NavDirections actionGlobalToResponder() {
        return AudioRouteState.responder();
    }

    public static NavDirections actionGlobalToNotifications() {
        return AudioRouteState.notifications();
    }

    /**
     * This name lacks the "To" the other methods use. Callers must use it as written, and renaming
     * it breaks every call site.
     */
    public static NavDirections actionGlobalProfile() {
        return AudioRouteState.profile();
    }

    public static NavDirections actionGlobalToContact() {
        return AudioRouteState.contact();
    }

    public static NavDirections actionGlobalToRingTones() {
        return AudioRouteState.ringTones();
    }

    public static NavDirections actionGlobalToReport() {
        return AudioRouteState.report();
    }

    public static NavDirections actionGlobalToUpdate() {
        return AudioRouteState.update();
    }

    public static NavDirections actionGlobalToJournal() {
        return AudioRouteState.journal();
    }

    public static NavDirections actionGlobalToJournalMap() {
        return AudioRouteState.journalMap();
    }

    public static NavDirections actionGlobalToSosInstructions() {
        return AudioRouteState.sosInstructions();
    }

    public static NavDirections actionGlobalToAssetLookupSearch() {
        return AudioRouteState.assetLookupSearch();
    }

    public static NavDirections actionGlobalToPolicy() {
        return AudioRouteState.policy();
    }

    public static NavDirections actionGlobalToEscort() {
        return AudioRouteState.escort();
    }

    public static NavDirections actionGlobalToPolicyQrScanner() {
        return AudioRouteState.policyQrScanner();
    }

    public static NavDirections actionGlobalToPtt() {
        return AudioRouteState.ptt();
    }
}
