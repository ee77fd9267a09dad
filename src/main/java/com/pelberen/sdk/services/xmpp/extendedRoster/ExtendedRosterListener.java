package com.pelberen.sdk.services.xmpp.extendedRoster;

import java.util.Collection;

import org.jxmpp.jid.Jid;

/**
 * Called while the manager holds its listener lock; keep callbacks short.
 */
public interface ExtendedRosterListener
{
  void onEntriesUpdated(Collection<Jid> paramCollection);

  void onEntriesAdded(Collection<Jid> paramCollection);

  void onRosterVersionChanged(String version);

}
