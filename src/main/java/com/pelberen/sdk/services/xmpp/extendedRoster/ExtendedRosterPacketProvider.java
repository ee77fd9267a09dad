/*
 * Turns a custom roster IQ into an ExtendedRosterPacket by walking the Smack pull parser. parse
 * reads the ver attribute, then hands each xtended-roster start tag to parseRosterItem.
 * parseRosterItem consumes that element's children up to its own end tag and maps each known child
 * name onto a RosterItem setter. Text fields are kept only when non-blank and not the literal
 * null. Numeric and JSON fields are dropped silently on bad input.
 */
package com.pelberen.sdk.services.xmpp.extendedRoster;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelberen.sdk.models.entities.AlertData;
import com.pelberen.sdk.models.entities.AlertStyle;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;
import org.jxmpp.jid.impl.JidCreate;

/**
 * Parses a pelberen-x-roster IQ into ExtendedRosterPacket, adding one item per xtended-roster child;
 * other children are walked through and ignored.
 */
public class ExtendedRosterPacketProvider extends IQProvider<ExtendedRosterPacket>
{
	public ExtendedRosterPacketProvider()
	{
	}

	/**
	 * The parser must sit on the IQ's start tag when called, because ver is read from the current
	 * element before the first next(); a missing ver leaves the version null.
	 */
	@Override
	public ExtendedRosterPacket parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) throws XmlPullParserException, IOException, SmackParsingException
	{
		ExtendedRosterPacket roster = new ExtendedRosterPacket();

		roster.setVersion(parser.getAttributeValue("", "ver"));
		boolean done = false;
		while (!done)
		{
			XmlPullParser.Event eventType = parser.next();
			switch (eventType)
			{
				case START_ELEMENT:
					String startElement = parser.getName();
					switch (startElement)
					{
						// Start tags with other names are not skipped, so their children are
						// visited by this loop too; only xtended-roster elements become entries.
						case "xtended-roster":
						{
							// parseRosterItem normally returns after consuming the item up to its
							// end tag. It returns null at once when the jid is unusable; the
							// item's children are then walked by this loop instead, and the null
							// still reaches addItem.
							ExtendedRosterPacket.RosterItem item = parseRosterItem(parser);
							roster.addItem(item);
							break;
						}
					}
					break;
				case END_ELEMENT:
					String endElement = parser.getName();
					switch (endElement)
					{
						case "pelberen-x-roster":
						{
							// The depth check means only the closing tag at the IQ's own level
							// ends parsing, not a same-named element nested deeper.
							if (parser.getDepth() == initialDepth) {
								done = true;
							}
						}
					}
			}
		}
		return roster;
	}

	/**
	 * Must be called with the parser on an xtended-roster start tag. It reads that tag's
	 * attributes, then consumes children until the matching end tag, and leaves the parser there
	 * for the caller's next().
	 */
	public static ExtendedRosterPacket.RosterItem parseRosterItem(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		// This is the depth of the item's start tag; the end tag at this same depth is the item's
		// own close, while children's end tags are deeper.
		final int initialDepth = parser.getDepth();
		String jid = parser.getAttributeValue("", "jid");
		String rosterType = parser.getAttributeValue("", "type");
		ExtendedRosterPacket.RosterItem item = null;
		try
		{
			// Any exception while building the bare JID from the jid attribute makes the whole
			// item null, before any children are read.
			item = new ExtendedRosterPacket.RosterItem(JidCreate.bareFrom(jid));

		} catch (Exception ex)
		{
			  return null;
		}

		// The type attribute is stored as the name only when non-blank, and it is also kept in
		// rosterType because it later decides how location is read.
		if (rosterType != null && rosterType.trim().length() > 0)
		{
			item.setName(rosterType);
		}

		boolean done = false;
		while (!done)
		{
			String value = "";
			XmlPullParser.Event eventType = parser.next();
			switch (eventType)
			{
				// Each known child is read with nextText, which returns its text and leaves the
				// parser on that child's end tag, so the next loop step moves past it.
				case START_ELEMENT:
					String startElement = parser.getName();

					switch (startElement)
					{
						case "last-name":
							value = parser.nextText();
							// Text fields share one rule: blank text or the literal string null
							// leaves the field untouched, so <last-name>null</last-name> sets
							// nothing.
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setLastName(value);
							}
							break;
						case "first-name":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setFirstName(value);
							}
							break;
						// Child names differ from setter names (uuid fills memo, updated_by fills
						// footer), so keep the mapping exactly as written.
						case "uuid":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setMemo(value);
							}
							break;
						case "color":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setColor(value);
							}
							break;
						case "updated_by":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setFooter(value);
							}
							break;
						case "unit":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setKind(value);
							}
							break;
						case "type":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setOffice(value);
							}
							break;
						case "email":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setEmail(value);
							}
							break;
						case "phone":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setPhone(value);
							}
							break;
						case "name":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setAddress(value);
							}
							break;
						case "uri":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setWebsite(value);
							}
							break;
						case "info":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setInfo(value);
							}
							break;
						case "display_name":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setDisplayName(value);
							}
							break;
						case "department":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setDepartment(value);
							}
							break;
						case "role":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setRole(value);
							}
							break;

						case "alerted_contacts":

							// Both attributes are read before nextText, because nextText moves the
							// parser off the start tag that carries them.
							String onEnter = parser.getAttributeValue(null, "onEnter");
							String onLeave =  parser.getAttributeValue(null, "onLeave");
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								// Splits on commas without trimming, so "a,b" gives [a, b] but "a,
								// b" gives [a, " b"]; Arrays.asList returns a fixed-size list.
								item.setTags(Arrays.asList(value.split(",")));
							}
							if (onEnter != null && onEnter.trim().length() > 0 && !onEnter.equals("null"))
							{
								// Only the exact string 1 sets the flag true; 0, true or any other
								// non-blank text sets it false.
								item.setFavorite(onEnter.equals("1"));
							}
							if (onLeave != null && onLeave.trim().length() > 0 && !onLeave.equals("null"))
							{
								item.setArchived(onLeave.equals("1"));
							}
							break;
						case "description":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setDescription(value);
							}
							break;
						case "proximity":
							value = parser.nextText();
							try
							{
								// Numeric children skip the blank and null-text checks. parseInt
								// throws NumberFormatException on empty, padded or non-numeric
								// text such as " 7" or "abc"; the exception is swallowed and rank
								// stays unset.
								if (value != null)
								{
									item.setRank(Integer.parseInt(value));
								}
							}
							catch (NumberFormatException ignore) {}
							break;
						case "symbol":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setDivision(value);
							}
							break;
						case "geometry":
							value = parser.nextText();
							// Expects three levels of JSON number arrays, such as
							// [[[1.5,2.0],[3.0,4.0]]]. Malformed JSON is ignored, while the text
							// null passes this guard and Gson turns it into a null list.
							if (value != null && value.trim().length() > 0) {
								try {
									List<List<List<Double>>> geometry = new Gson().fromJson(value, new TypeToken<List<List<List<Double>>>>() {}.getType());
									item.setCoordinates(geometry);
								} catch (JsonSyntaxException e) {
								}
							}
							break;
						case "location":
							value = parser.nextText();
							// What location means depends on the type attribute. For poi, a JSON
							// number array such as [10.5, 20.25] goes into location; for camera,
							// the raw text becomes pager; any other or missing type discards the
							// text.
							if (rosterType != null)
							{
								try
								{
									if (rosterType.equals("poi"))
									{
										List<Double> location = new Gson().fromJson(value, new TypeToken<List<Double>>() {}.getType());
										item.setLocation(location);
									}
									else if (rosterType.equals("camera"))
									{
										item.setPager(value);
									}
								}
								catch (JsonSyntaxException ignore) {}
							}
							break;
						case "priority":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setPriority(value);
							}
							break;
						case "ptt_time":
							value = parser.nextText();
							try
							{
								if (value != null)
								{
									item.setLevel(Integer.parseInt(value));
								}
							}
							catch (NumberFormatException ignore) {}
							break;
						case "severity":
							value = parser.nextText();
							try
							{
								if (value != null)
								{
									item.setCount(Integer.parseInt(value));
								}
							}
							catch (NumberFormatException ignore) {}
							break;
						case "perimeter":
							value = parser.nextText();
							try
							{
								// There is no null check here, but parseInt(null) also throws
								// NumberFormatException, so a null value is dropped the same way
								// as bad text.
								item.setSequence(Integer.parseInt(value));
							}
							catch (NumberFormatException ignore) {}
							break;
						case "creation_timestamp":
							value = parser.nextText();
							try
							{
								if (value != null)
								{
									// The value is parsed as int, so anything past 2147483647,
									// such as a thirteen-digit number, throws and leaves weight
									// unset.
									item.setWeight(Integer.parseInt(value));
								}
							}
							catch (NumberFormatException ignore) {}
							break;
						case "created_by":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setCreatedBy(value);
							}
							break;
						case "creator_id":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setCreatorId(value);
							}
							break;
						case "sensor_node":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setSecondaryLabel(value);
							}
							break;
						case "updated_at":
							value = parser.nextText();
							try
							{
								if (value != null)
								{
									item.setRevision(Integer.parseInt(value));
								}
							}
							catch (NumberFormatException ignore) {}
							break;
						case "permission":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setPermission(value);
							}
							break;
						case "edit_permission":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setEditPermission(value);
							}
							break;
						case "alarm":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0)
							{
								// Flag children do not reject the literal null the way text fields
								// do: any non-blank value other than 1, null included, sets the
								// flag false, while blank text leaves it unset.
								item.setOnline(value.equals("1"));
							}
							break;
						case "broadcast":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0)
							{
								item.setHidden(value.equals("1"));
							}
							break;
						case "geofence_id":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setHeadline(value);
							}
							break;
						case "dynamic_group":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0)
							{
								item.setBlocked(value.equals("1"));
							}
							break;
						case "manager":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0)
							{
								item.setStarred(value.equals("1"));
							}
							break;
						case "editable":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0)
							{
								item.setVisible(value.equals("1"));
							}
							break;
						case "short_code":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setShortCode(value);
							}
							break;
						case "receivers":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setGroups(Arrays.asList(value.split(",")));
							}
							break;
						case "alert_on_enter":
							AlertStyle alertStyle = null;
							// The loop starts on alert_on_enter's own start tag and advances with
							// next() until that element's end tag. It reads the nested receivers
							// and triggering_user from their attributes only, so these nested
							// receivers never reach the outer receivers case.
							while (!(parser.getEventType() == XmlPullParser.Event.END_ELEMENT && parser.getName().equals("alert_on_enter")))
							{
								if (parser.getEventType() == XmlPullParser.Event.START_ELEMENT)
								{
									switch (parser.getName())
									{
										case "receivers":
											AlertData alertData = new AlertData();
											alertData.setAlert(parser.getAttributeValue(null, "alert"));
											alertData.setSound(parser.getAttributeValue(null, "sound"));
											alertData.setStyle(parser.getAttributeValue(null, "style"));
											// tts is true only for the exact attribute text true;
											// 1 or a missing attribute gives false.
											alertData.setTts(Objects.equals(parser.getAttributeValue(null, "tts"), "true"));
											// The style object is created only on the first
											// matching child, so an alert_on_enter without one
											// stores null; a repeated child overwrites the earlier
											// one.
											if (alertStyle == null) {
												alertStyle = new AlertStyle();
											}
											alertStyle.setReceivers(alertData);
											break;
										case "triggering_user":
											AlertData alertDataUser = new AlertData();
											alertDataUser.setAlert(parser.getAttributeValue(null, "alert"));
											alertDataUser.setSound(parser.getAttributeValue(null, "sound"));
											alertDataUser.setStyle(parser.getAttributeValue(null, "style"));
											alertDataUser.setTts(Objects.equals(parser.getAttributeValue(null, "tts"), "true"));
											if (alertStyle == null) {
												alertStyle = new AlertStyle();
											}
											alertStyle.setTriggeringUser(alertDataUser);
											break;
									}
								}
								parser.next();
							}
							item.setMessageStyle(alertStyle);
							break;
						case "alert_on_leave":
							AlertStyle alertStyleLeave = null;
							// Walks the element the same way as alert_on_enter, but the result
							// goes to the call style.
							while (!(parser.getEventType() == XmlPullParser.Event.END_ELEMENT && parser.getName().equals("alert_on_leave")))
							{
								if (parser.getEventType() == XmlPullParser.Event.START_ELEMENT)
								{
									switch (parser.getName())
									{
										case "receivers":
											AlertData alertData = new AlertData();
											alertData.setAlert(parser.getAttributeValue(null, "alert"));
											alertData.setSound(parser.getAttributeValue(null, "sound"));
											alertData.setStyle(parser.getAttributeValue(null, "style"));
											alertData.setTts(Objects.equals(parser.getAttributeValue(null, "tts"), "true"));
											if (alertStyleLeave == null) {
												alertStyleLeave = new AlertStyle();
											}
											alertStyleLeave.setReceivers(alertData);
											break;
										case "triggering_user":
											AlertData alertDataUser = new AlertData();
											alertDataUser.setAlert(parser.getAttributeValue(null, "alert"));
											alertDataUser.setSound(parser.getAttributeValue(null, "sound"));
											alertDataUser.setStyle(parser.getAttributeValue(null, "style"));
											alertDataUser.setTts(Objects.equals(parser.getAttributeValue(null, "tts"), "true"));
											if (alertStyleLeave == null) {
												alertStyleLeave = new AlertStyle();
											}
											alertStyleLeave.setTriggeringUser(alertDataUser);
											break;
										}
								}
								parser.next();
							}
							item.setCallStyle(alertStyleLeave);
							break;
						case "ptt_locking":
							// Unlike the flags that use 1, only the exact text true sets muted; 1
							// or any other text sets it false.
							boolean ptt = parser.nextText().equals("true");
							try
							{
								item.setMuted(ptt);
							}
							catch (Exception ignore) {}
							break;
						case "push_to_action":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setTitle(value);
							}
							break;
						case "active":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0)
							{
								item.setPending(value.equals("1"));
							}
							break;
						case "effected_users":
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setAliases(Arrays.asList(value.split(",")));
							}
							parser.getAttributeValue(null, "all");
							break;
						case "exposure":
							// The type attribute is read before nextText, as in alerted_contacts,
							// while the parser still sits on the start tag.
							String type = parser.getAttributeValue(null, "type");
							if (type != null && type.trim().length() > 0 && !type.equals("null"))
							{
								item.setSubtitle(type);
							}
							value = parser.nextText();
							if (value != null && value.trim().length() > 0 && !value.equals("null"))
							{
								item.setKeywords(Arrays.asList(value.split(",")));
							}
							break;
					}
					break;
				case END_ELEMENT:
					// Only the item's own end tag is at initialDepth; end tags of unknown children
					// are deeper and just continue the loop.
					if (parser.getDepth() == initialDepth)
					{
						done = true;
					}
					break;
			}
		}
		return item;
	}
}
