/*
 * A static factory of navigation actions. Every public method returns the NavDirections built by
 * the GlobalDirections method of the matching name, passes no arguments and adds no logic. Any
 * change to a destination or its arguments therefore belongs in GlobalDirections, and these
 * wrappers stay one-line delegations. The class keeps no state, so its methods can be called in
 * any order.
 */
package com.belrorix.android.apis.features.reporter.ui;

import androidx.navigation.NavDirections;

import navgraph.GlobalDirections;

public class ReporterFragmentDirections {
  /**
   * The private constructor stops instantiation, since every member is static and the class has no
   * fields to set up.
   */
  private ReporterFragmentDirections() {
  }

  public static NavDirections actionGlobalToChangePassword() {
    return GlobalDirections.changePassword();
  }

  public static NavDirections actionGlobalToEscort() {
    return GlobalDirections.escort();
  }

  public static NavDirections actionGlobalToDashboard() {
    return GlobalDirections.dashboard();
  }

  public static NavDirections actionGlobalToUtil() {
    return GlobalDirections.util();
  }

  public static NavDirections actionGlobalToUpdate() {
    return GlobalDirections.update();
  }

  public static NavDirections actionGlobalToSosInstructions() {
    return GlobalDirections.sosInstructions();
  }

  public static NavDirections actionGlobalToSettings() {
    return GlobalDirections.settings();
  }

  public static NavDirections actionGlobalToLockPatternsSettings() {
    return GlobalDirections.lockPatternsSettings();
  }

  public static NavDirections actionGlobalToContact() {
    return GlobalDirections.contact();
  }

  public static NavDirections actionGlobalProfile() {
    return GlobalDirections.profile();
  }

  public static NavDirections actionGlobalToJournal() {
    return GlobalDirections.journal();
  }

  public static NavDirections actionGlobalToJournalMap() {
    return GlobalDirections.journalMap();
  }

  public static NavDirections actionGlobalToReport() {
    return GlobalDirections.report();
  }

  public static NavDirections actionGlobalToNotifications() {
    return GlobalDirections.notifications();
  }

  public static NavDirections actionGlobalToRingTones() {
    return GlobalDirections.ringTones();
  }

  public static NavDirections actionGlobalToMessages() {
    return GlobalDirections.messages();
  }

  public static NavDirections actionGlobalToDebugList() {
    return GlobalDirections.debugList();
  }

  public static NavDirections actionGlobalToPolicy() {
    return GlobalDirections.policy();
  }

  public static NavDirections actionGlobalToPolicyQrScanner() {
    return GlobalDirections.policyQrScanner();
  }

  public static NavDirections actionGlobalToResponder() {
    return GlobalDirections.responder();
  }

  public static NavDirections actionGlobalToPtt() {
    return GlobalDirections.ptt();
  }

  public static NavDirections actionGlobalToAssetLookupSearch() {
    return GlobalDirections.assetLookupSearch();
  }
}
