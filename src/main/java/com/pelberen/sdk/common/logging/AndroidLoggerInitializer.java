/*
 * Lazily builds one shared instance of this SendLogsHelper subclass. It fills the inherited
 * retrofitManager and context fields with the app's HttpSdkManager and application context, and
 * does this while no LockToken is held.
 */
package com.pelberen.sdk.common.logging;

import android.content.Context;

import app.lock.LockToken;
import app.network2.HttpSdkManager;

public final class AndroidLoggerInitializer extends SendLogsHelper{

  private static AndroidLoggerInitializer instance;
  private Context appContext;

  public static AndroidLoggerInitializer getInstance(Context context) {
    if (instance == null) {
      // Swap in no token while initializing, then put the previous one back.
      LockToken token = LockToken.swap(null);
      // The application context is kept instead of the caller's context, so the shared instance
      // never holds a shorter-lived context.
      instance = new AndroidLoggerInitializer(context.getApplicationContext());
      instance.initialize();
      LockToken.swap(token);
    }
    return instance;
  }

  private AndroidLoggerInitializer(Context context) {
    appContext = context;
  }

  private void initialize() {
    retrofitManager = HttpSdkManager.getInstance(appContext);
    context = appContext;
  }
}
