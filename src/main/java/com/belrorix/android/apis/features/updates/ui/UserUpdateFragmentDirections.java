/*
 * Static factories for the navigation actions reachable from the update screen. Every method
 * forwards to the matching GlobalDirections factory, so all of them return the app's shared global
 * actions rather than actions specific to this screen. None of them take arguments, and the class
 * holds no state.
 */
package com.belrorix.android.apis.features.updates.ui;

import androidx.navigation.NavDirections;

import navgraph.GlobalDirections;

public class UserUpdateFragmentDirections {
  /**
   * The private constructor leaves the class usable only through its static methods.
   */
  private UserUpdateFragmentDirections() {
  }

  /**
   * Wraps GlobalDirections.dashboard(). The methods below follow the same one-line forwarding,
   * each to the GlobalDirections method of matching name.
   */
  public static NavDirections actionGlobalToDashboard() {
    return GlobalDirections.dashboard();
  }

  public static NavDirections actionGlobalToContact() {
    return GlobalDirections.contact();
  }

  public static NavDirections actionGlobalToAssetLookupSearch() {
    return GlobalDirections.assetLookupSearch();
  }

  public static NavDirections actionGlobalToRingTones() {
    return GlobalDirections.ringTones();
  }

  public static NavDirections actionGlobalToJournal() {
    return GlobalDirections.journal();
  }

  public static NavDirections actionGlobalToMessages() {
    return GlobalDirections.messages();
  }

  public static NavDirections actionGlobalToNotifications() {
    return GlobalDirections.notifications();
  }

  public static NavDirections actionGlobalToJournalMap() {
    return GlobalDirections.journalMap();
  }

  public static NavDirections actionGlobalToSosInstructions() {
    return GlobalDirections.sosInstructions();
  }

  public static NavDirections actionGlobalToResponder() {
    return GlobalDirections.responder();
  }

  public static NavDirections actionGlobalToEscort() {
    return GlobalDirections.escort();
  }

  public static NavDirections actionGlobalToReport() {
    return GlobalDirections.report();
  }

  public static NavDirections actionGlobalToPtt() {
    return GlobalDirections.ptt();
  }

  public static NavDirections actionGlobalToPolicyQrScanner() {
    return GlobalDirections.policyQrScanner();
  }

  public static NavDirections actionGlobalToPolicy() {
    return GlobalDirections.policy();
  }

  public static NavDirections actionGlobalToUtil() {
    return GlobalDirections.util();
  }

  public static NavDirections actionGlobalToSettings() {
    return GlobalDirections.settings();
  }

  /**
   * Unlike its neighbours, this name has no "To", but it still forwards to
   * GlobalDirections.profile().
   */
  public static NavDirections actionGlobalProfile() {
    return GlobalDirections.profile();
  }

  public static NavDirections actionGlobalToDebugList() {
    return GlobalDirections.debugList();
  }

  public static NavDirections actionGlobalToChangePassword() {
    return GlobalDirections.changePassword();
  }

  public static NavDirections actionGlobalToLockPatternsSettings() {
    return GlobalDirections.lockPatternsSettings();
  }

  /**
   * Forwards to GlobalDirections.update(), so navigating from this screen goes through the same
   * global action used elsewhere.
   */
  public static NavDirections actionGlobalToUpdate() {
    return GlobalDirections.update();
  }
}
