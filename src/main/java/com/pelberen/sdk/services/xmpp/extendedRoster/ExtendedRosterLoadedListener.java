/*
 * Declares callbacks for a roster load: the received version, a successful load, or a failed
 * request.
 */
package com.pelberen.sdk.services.xmpp.extendedRoster;

public abstract interface ExtendedRosterLoadedListener
{
  abstract void onRosterVersionReceived(String version);

  abstract void onRosterLoaded(ExtendedRosterManager extendedRoster);

  abstract void onRosterFailed(Exception exception);

}
