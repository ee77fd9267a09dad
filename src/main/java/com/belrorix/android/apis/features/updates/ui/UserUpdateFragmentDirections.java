package com.belrorix.android.apis.features.updates.ui;

import androidx.navigation.NavDirections;

import navigation.AudioRouteState;

public class UserUpdateFragmentDirections {
  private UserUpdateFragmentDirections() {
  }

  public static NavDirections actionGlobalToDashboard() {
    return AudioRouteState.actionGlobalToDashboard();
  }

  public static NavDirections actionGlobalToContact() {
    return AudioRouteState.actionGlobalToContact();
  }

  public static NavDirections actionGlobalToAssetLookupSearch() {
    return AudioRouteState.actionGlobalToAssetLookupSearch();
  }

  public static NavDirections actionGlobalToRingTones() {
    return AudioRouteState.actionGlobalToRingTones();
  }

  public static NavDirections actionGlobalToJournal() {
    return AudioRouteState.actionGlobalToJournal();
  }

  public static NavDirections actionGlobalToMessages() {
    return AudioRouteState.actionGlobalToMessages();
  }

  public static NavDirections actionGlobalToNotifications() {
    return AudioRouteState.actionGlobalToNotifications();
  }

  public static NavDirections actionGlobalToJournalMap() {
    return AudioRouteState.actionGlobalToJournalMap();
  }

  public static NavDirections actionGlobalToSosInstructions() {
    return AudioRouteState.actionGlobalToSosInstructions();
  }

  public static NavDirections actionGlobalToResponder() {
    return AudioRouteState.actionGlobalToResponder();
  }

  public static NavDirections actionGlobalToEscort() {
    return AudioRouteState.actionGlobalToEscort();
  }

  public static NavDirections actionGlobalToReport() {
    return AudioRouteState.actionGlobalToReport();
  }

  public static NavDirections actionGlobalToPtt() {
    return AudioRouteState.actionGlobalToPtt();
  }

  public static NavDirections actionGlobalToPolicyQrScanner() {
    return AudioRouteState.actionGlobalToPolicyQrScanner();
  }

  public static NavDirections actionGlobalToPolicy() {
    return AudioRouteState.actionGlobalToPolicy();
  }

  public static NavDirections actionGlobalToUtil() {
    return AudioRouteState.actionGlobalToUtil();
  }

  public static NavDirections actionGlobalToSettings() {
    return AudioRouteState.actionGlobalToSettings();
  }

  public static NavDirections actionGlobalProfile() {
    return AudioRouteState.actionGlobalProfile();
  }

  public static NavDirections actionGlobalToDebugList() {
    return AudioRouteState.actionGlobalToDebugList();
  }

  public static NavDirections actionGlobalToChangePassword() {
    return AudioRouteState.actionGlobalToChangePassword();
  }

  public static NavDirections actionGlobalToLockPatternsSettings() {
    return AudioRouteState.actionGlobalToLockPatternsSettings();
  }

  public static NavDirections actionGlobalToUpdate() {
    return AudioRouteState.actionGlobalToUpdate();
  }
}
