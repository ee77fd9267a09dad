/*
 * Declares callbacks for entries added to or changed in the extended roster, and for new roster
 * versions.
 */
package com.pelberen.sdk.services.xmpp.extendedRoster;

import java.util.Collection;

import org.jxmpp.jid.Jid;

public interface ExtendedRosterListener
{
  void onEntriesUpdated(Collection<Jid> jids);

  void onEntriesAdded(Collection<Jid> jids);

  void onRosterVersionChanged(String version);

}
