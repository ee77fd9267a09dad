/*
 * Bundles the previous and new Presence with a changed flag into one immutable value; the caller
 * sets the flag, and nothing here computes it from the two presences.
 */
package com.pelberen.sdk.services.xmpp;

import com.pelberen.sdk.models.presence.Presence;

public class PresenceChange
{
	public final Presence oldPresence;
	public final Presence newPresence;
	public final boolean changed;

	public PresenceChange(Presence oldPresence, Presence newPresence, boolean changed)
	{
		this.oldPresence = oldPresence;
		this.newPresence = newPresence;
		this.changed = changed;
	}
}
