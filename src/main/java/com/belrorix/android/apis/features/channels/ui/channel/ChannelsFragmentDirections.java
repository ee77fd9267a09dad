/*
 * Gives the channels screen static factories for global navigation actions. Each method forwards
 * to the matching GlobalDirections factory and returns its NavDirections unchanged, so
 * destinations and arguments are defined only in GlobalDirections. The private constructor keeps
 * the class from being instantiated.
 */
package com.belrorix.android.apis.features.channels.ui.channel;

import androidx.navigation.NavDirections;

import navgraph.GlobalDirections;

public class ChannelsFragmentDirections {
  private ChannelsFragmentDirections() {
  }

  /**
   * The returned NavDirections is meant to be passed to a NavController's navigate call. Building
   * it here changes no navigation state.
   */
  public static NavDirections actionGlobalToRingTones() {
    return GlobalDirections.ringTones();
  }

  public static NavDirections actionGlobalToMessages() {
    return GlobalDirections.messages();
  }

  public static NavDirections actionGlobalToAssetLookupSearch() {
    return GlobalDirections.assetLookupSearch();
  }

  public static NavDirections actionGlobalToJournalMap() {
    return GlobalDirections.journalMap();
  }

  public static NavDirections actionGlobalToSettings() {
    return GlobalDirections.settings();
  }

  public static NavDirections actionGlobalToDebugList() {
    return GlobalDirections.debugList();
  }

  /**
   * Unlike the other factories its name has no To, but it forwards to profile in the same way.
   */
  public static NavDirections actionGlobalProfile() {
    return GlobalDirections.profile();
  }

  public static NavDirections actionGlobalToUtil() {
    return GlobalDirections.util();
  }

  public static NavDirections actionGlobalToSosInstructions() {
    return GlobalDirections.sosInstructions();
  }

  public static NavDirections actionGlobalToPtt() {
    return GlobalDirections.ptt();
  }

  public static NavDirections actionGlobalToContact() {
    return GlobalDirections.contact();
  }

  public static NavDirections actionGlobalToJournal() {
    return GlobalDirections.journal();
  }

  public static NavDirections actionGlobalToLockPatternsSettings() {
    return GlobalDirections.lockPatternsSettings();
  }

  public static NavDirections actionGlobalToDashboard() {
    return GlobalDirections.dashboard();
  }

  public static NavDirections actionGlobalToChangePassword() {
    return GlobalDirections.changePassword();
  }

  public static NavDirections actionGlobalToEscort() {
    return GlobalDirections.escort();
  }

  public static NavDirections actionGlobalToResponder() {
    return GlobalDirections.responder();
  }

  public static NavDirections actionGlobalToReport() {
    return GlobalDirections.report();
  }

  public static NavDirections actionGlobalToNotifications() {
    return GlobalDirections.notifications();
  }

  public static NavDirections actionGlobalToPolicy() {
    return GlobalDirections.policy();
  }

  public static NavDirections actionGlobalToUpdate() {
    return GlobalDirections.update();
  }

  public static NavDirections actionGlobalToPolicyQrScanner() {
    return GlobalDirections.policyQrScanner();
  }
}
