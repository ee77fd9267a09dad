/*
 * Names XMPP show states and converts app presence types and stored strings into them.
 */
package com.pelberen.sdk.services.xmpp;

import android.text.TextUtils;

import com.pelberen.sdk.models.presence.PresenceType;

import java.util.Locale;
import java.util.Objects;

public enum Show
{
	available,
	unavailable,
	dnd,
	xa, // Away
	offline;


	public static Show fromPresenceType(final PresenceType presenceType)
	{
		switch(presenceType)
		{
			case Connected : return Show.available;
			case Disconnected : return Show.unavailable;
			case Dnd : return Show.dnd;
			case Away : return Show.xa;
			case Offline : return Show.offline;

			// A presence type not listed above maps to null, so callers must handle a missing
			// show.
			default: return null;
		}
	}

	public static Show fromString(final String showString)
	{
		// Empty text and the string "-1" both give null rather than an exception.
		if(TextUtils.isEmpty(showString) || Objects.equals(showString, "-1")) {
			return null;
		}
		// With a fixed locale, "DND" becomes dnd and "Xa" becomes xa; text that matches no
		// constant makes valueOf throw IllegalArgumentException.
		return Show.valueOf(showString.toLowerCase(Locale.US));
	}
}
