/*
 * Parses the organization profile extension from a Smack XmlPullParser into an
 * OrganizationProfileElement by feeding a builder. parse walks events from just after the
 * extension's start tag, reads each recognized child's text with nextText, converts it and sets
 * the matching builder field. A failure on one child is logged (or, for knob and
 * storage_time_hours, ignored) and leaves that field at its default. The element is built when the
 * closing tag at the starting depth arrives, or after any other exception is logged. The caller
 * therefore always receives an element, possibly only partly filled.
 */
package com.pelberen.sdk.services.xmpp.organizationProfile;

import static com.pelberen.sdk.common.logging.Logger.errorWithThrowable;
import static com.pelberen.sdk.common.logging.Logger.warnWithThrowable;

import android.location.Location;
import android.text.TextUtils;

import com.pelberen.sdk.models.userProfile.DialKnobsBehaviour;

import app.util.EqualityUtils;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.slf4j.LoggerFactory;

public class OrganizationProfileElementProvider extends ExtensionElementProvider<OrganizationProfileElement> {
    private static final org.slf4j.Logger LOG = LoggerFactory.getLogger("OrganizationProfileExtensionProvider");

    @Override
    public OrganizationProfileElement parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) {
        OrganizationProfileElement.OrganizationProfileElementBuilder builder = new OrganizationProfileElement.OrganizationProfileElementBuilder();

        try {
            // The loop has no exit condition of its own: it ends only by returning at the closing
            // tag or by an exception reaching the outer catch.
            for (XmlPullParser.Event eventType = parser.next(); ; eventType = parser.next()) {


                switch (eventType) {
                    case START_ELEMENT:
                        // Unrecognized names do nothing and the parser is not moved past them.
                        // Their child elements are visited on later iterations, so a recognized
                        // name nested inside an unknown wrapper is still picked up.
                        switch (parser.getName()) {
                            case "OrgId":
                                try {
                                    builder.setOrgId(parser.nextText());
                                } catch (Exception ex) {
                                    warnWithThrowable(LOG, "error while trying to parse OrgId", ex);
                                }
                                break;

                            case "display_name":
                                try {
                                    builder.setOrgName(parser.nextText());
                                } catch (Exception ex) {
                                    warnWithThrowable(LOG, "error while trying to parse OrgName", ex);
                                }
                                break;

                            case "Color":
                                try {
                                    builder.setColor(parser.nextText());
                                } catch (Exception ex) {
                                    warnWithThrowable(LOG, "error while trying to parse Color", ex);
                                }
                                break;

                            case "sha-1":
                                try {
                                    builder.setSha1(parser.nextText());
                                } catch (Exception ex) {
                                    warnWithThrowable(LOG, "error while trying to parse sha-1", ex);
                                }
                                break;
                            case "partial_focus":
                                try {
                                    // Boolean.parseBoolean never throws: "true" in any letter case
                                    // gives true, and any other text, such as "1" or "yes", gives
                                    // false.
                                    builder.setPartialFocus(Boolean.parseBoolean(parser.nextText()));
                                } catch (Exception ex) {
                                    warnWithThrowable(LOG, "error while trying to parse OrgId", ex);
                                }
                                break;
                            case "no_movement_detection":
                                try {
                                    builder.setNoMovementDetection(Long.parseLong(parser.nextText()));
                                } catch (Exception ex) {
                                    warnWithThrowable(LOG, "error while trying to parse no_movement_detection", ex);
                                }
                                break;
                            case "ptt_time":
                                try {
                                    builder.setPttTime(Long.parseLong(parser.nextText()));
                                } catch (Exception ex) {
                                    warnWithThrowable(LOG, "error while trying to parse pttTime", ex);
                                }
                                break;
                            case "allow_share":
                                try {
                                    // The value is read as an integer: "1" or "5" gives true, and
                                    // "0" or "-1" gives false. Non-numeric text such as "true"
                                    // throws, is logged, and leaves allowShare false.
                                    builder.setAllowShare(Integer.parseInt(parser.nextText()) > 0);
                                } catch (Exception ex) {
                                    warnWithThrowable(LOG, "error while trying to parse allow_share", ex);
                                }
                                break;
                            case "default_location":
                                try {
                                    // Expects "latitude,longitude": for "32.08,34.78" the split
                                    // gives two parts and the location becomes latitude 32.08,
                                    // longitude 34.78. A single value or three parts leaves the
                                    // location unset.
                                    String[] split = parser.nextText().split(",");
                                    if (split.length != 2)
                                        break;

                                    try {
                                        Location location = new Location("");
                                        // Double.parseDouble trims surrounding whitespace, so
                                        // "32.08, 34.78" also parses. Non-numeric parts are
                                        // dropped silently by the inner catch rather than logged.
                                        location.setLatitude(Double.parseDouble(split[0]));
                                        location.setLongitude(Double.parseDouble(split[1]));
                                        builder.setDefaultLocation(location);
                                    } catch (NumberFormatException ex) {/*ignore*/}


                                } catch (Exception ex) {
                                    warnWithThrowable(LOG, "error while trying to parse default_location", ex);
                                }
                                break;
                            case "logo":
                                try {
                                    // Attributes are read before nextText because they are only
                                    // available while the parser sits on the start tag, and
                                    // nextText moves it to the end tag.
                                    builder.setLogoType(parser.getAttributeValue(null, "type"));

                                    String width = parser.getAttributeValue(null, "width");
                                    // A missing, empty or non-numeric width leaves logoWidth at 0.
                                    // If parseInt throws anyway, the catch logs it and the height
                                    // and URL that follow are not set.
                                    if (!TextUtils.isEmpty(width) && EqualityUtils.isNumeric(width))
                                        builder.setLogoWidth(Integer.parseInt(width));

                                    String height = parser.getAttributeValue(null, "height");
                                    if (!TextUtils.isEmpty(height) && EqualityUtils.isNumeric(height))
                                        builder.setLogoHeight(Integer.parseInt(height));

                                    builder.setLogoUrl(parser.nextText());

                                } catch (Exception ex) {
                                    warnWithThrowable(LOG, "error while trying to parse logo", ex);
                                }
                                break;
                            case "dark_logo":
                                try {
                                    // Same steps as for logo, in the same order, filling the dark
                                    // logo fields instead.
                                    builder.setDarkLogoType(parser.getAttributeValue(null, "type"));

                                    String width = parser.getAttributeValue(null, "width");
                                    if (!TextUtils.isEmpty(width) && EqualityUtils.isNumeric(width))
                                        builder.setDarkLogoWidth(Integer.parseInt(width));

                                    String height = parser.getAttributeValue(null, "height");
                                    if (!TextUtils.isEmpty(height) && EqualityUtils.isNumeric(height))
                                        builder.setDarkLogoHeight(Integer.parseInt(height));

                                    builder.setDarkLogoUrl(parser.nextText());
                                } catch (Exception ex) {
                                    warnWithThrowable(LOG, "error while trying to parse dark logo", ex);
                                }
                                break;
                            case "knob":
                                try {
                                    // valueOf needs the exact, case-sensitive name of a
                                    // DialKnobsBehaviour constant, and the int from its get() is
                                    // stored. An unknown name throws and is ignored silently,
                                    // leaving knob at 0.
                                    builder.setKnob(DialKnobsBehaviour.valueOf(parser.nextText()).get());
                                } catch (Exception ex) {/*ignore*/}
                                break;
                            case "storage_time_hours":
                                try {
                                    // Non-numeric text is ignored silently, leaving
                                    // storageTimeHours at 0.
                                    builder.setStorageTimeHours(Integer.parseInt(parser.nextText()));
                                } catch (Exception ex) {/*ignore*/}
                                break;

                        }
                        break;

                    case END_ELEMENT:
                        // Closing tags of children reached here are deeper than initialDepth. Only
                        // the extension's own closing tag matches, ending the parse with the
                        // fields gathered so far.
                        if (parser.getDepth() == initialDepth)
                            return builder.build();

                        break;
                }
            }

        } catch (Exception ex) {
            errorWithThrowable(LOG, "Parse error", ex);
        }

        // Reached only after the outer catch, such as when the parser fails mid-stream. Returns an
        // element holding whatever fields were set before the failure, never null.
        return builder.build();

    }
}
