package com.pelberen.sdk.models;

/**
 * Typing state notification model
 */
public enum ChatStateNotification {
  /**
   * Only two typing states exist; no constant stands for any other state.
   */
  Composing,
  Paused
}
