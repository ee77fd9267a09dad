package com.belrorix.android.apis.features.reporter.ui;

import androidx.navigation.NavDirections;

import navgraph.AudioRouteState;

/**
 * Static entry points for global navigation actions. Each method returns exactly what the matching
 * AudioRouteState factory builds, with nothing added or changed here.
 */
public class ReporterFragmentDirections {
  /**
   * Private so the class is used only through its static methods and never instantiated.
   */
  private ReporterFragmentDirections() {
  }

  /**
   * None of these actions take arguments. To add one, create the matching AudioRouteState factory
   * and delegate to it the same way.
   */
  public static NavDirections actionGlobalToChangePassword() {
    return AudioRouteState.changePassword();
  }

  public static NavDirections actionGlobalToEscort() {
    return AudioRouteState.escort();
  }

  public static NavDirections actionGlobalToDashboard() {
    return AudioRouteState.dashboard();
  }

  public static NavDirections actionGlobalToUtil() {
    return AudioRouteState.util();
  }

  public static NavDirections actionGlobalToUpdate() {
    return AudioRouteState.update();
  }

  public static NavDirections actionGlobalToSosInstructions() {
    return AudioRouteState.sosInstructions();
  }

  public static NavDirections actionGlobalToSettings() {
    return AudioRouteState.settings();
  }

  public static NavDirections actionGlobalToLockPatternsSettings() {
    return AudioRouteState.lockPatternsSettings();
  }

  public static NavDirections actionGlobalToContact() {
    return AudioRouteState.contact();
  }

  public static NavDirections actionGlobalProfile() {
    return AudioRouteState.profile();
  }

  public static NavDirections actionGlobalToJournal() {
    return AudioRouteState.journal();
  }

  public static NavDirections actionGlobalToJournalMap() {
    return AudioRouteState.journalMap();
  }

  public static NavDirections actionGlobalToReport() {
    return AudioRouteState.report();
  }

  public static NavDirections actionGlobalToNotifications() {
    return AudioRouteState.notifications();
  }

  public static NavDirections actionGlobalToRingTones() {
    return AudioRouteState.ringTones();
  }

  public static NavDirections actionGlobalToMessages() {
    return AudioRouteState.messages();
  }

  public static NavDirections actionGlobalToDebugList() {
    return AudioRouteState.debugList();
  }

  public static NavDirections actionGlobalToPolicy() {
    return AudioRouteState.policy();
  }

  public static NavDirections actionGlobalToPolicyQrScanner() {
    return AudioRouteState.policyQrScanner();
  }

  public static NavDirections actionGlobalToResponder() {
    return AudioRouteState.responder();
  }

  public static NavDirections actionGlobalToPtt() {
    return AudioRouteState.ptt();
  }

  public static NavDirections actionGlobalToAssetLookupSearch() {
    return AudioRouteState.assetLookupSearch();
  }
}
