/*
 * Reads a custom presence extension from an XMPP stream into an XmppPelbeRenPresence, as a Smack
 * extension-element provider. parse walks every event inside the extension and, for each known
 * child element, reads an "old" and a "new" value, passing the old one to the builder's with*
 * method and the new one to its set* method. Most children carry both values as attributes, while
 * geoLocation and tags wrap nested old and new elements that are read inline. A failure inside one
 * child is logged and that child is skipped. The builder is built from whatever was read, either
 * when the extension's own end tag arrives or when the stream throws.
 */
package com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence;

import android.text.TextUtils;

import com.pelberen.sdk.models.BluetoothStatus;
import com.pelberen.sdk.models.GpsStatus;
import com.pelberen.sdk.models.NetworkType;
import com.pelberen.sdk.models.WifiStatus;
import com.pelberen.sdk.models.presence.TagItem;
import com.pelberen.sdk.models.userProfile.CellularStatus;
import com.pelberen.sdk.services.xmpp.Show;

import app.util.EqualityUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.Provider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smackx.geoloc.packet.GeoLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-parse state besides the builder made inside parse, so one instance can serve any
 * number of extensions; the two name fields and the logger never change.
 */
public class PelbeRenPresenceProvider extends ExtensionElementProvider<XmppPelbeRenPresence> {
    /**
     * Serves as the attribute name for the earlier value on plain children, and as the wrapper
     * element name for the earlier geoloc or tag list inside geoLocation and tags; newTag plays
     * the same two roles for the later value.
     */
    final String oldTag = "old";
    final String newTag = "new";
    /**
     * Named by a fixed string rather than by class, so log output from this parser appears under
     * that name.
     */
    private static final Logger logger = LoggerFactory
            .getLogger("PelbeRenPresenceExtensionProvider");

    /**
     * Smack calls this with the parser on the extension's start tag and passes that tag's depth as
     * initialDepth; the loop below runs until the matching end tag at that depth is seen or an
     * exception escapes.
     */
    @Override
    public XmppPelbeRenPresence parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) {
        // One builder per call collects every field read below; fields whose elements are absent,
        // empty or fail to convert are simply never set on it.
        XmppPelbeRenPresence.XmppPelbeRenPresenceBuilder builder = new XmppPelbeRenPresence.XmppPelbeRenPresenceBuilder();
        try {
            while (true) {
                // Each pass consumes exactly one event; text, other event kinds and end tags
                // deeper than initialDepth fall through both switches unchanged.
                XmlPullParser.Event parserEvent = parser.next();
                switch (parserEvent) {
                    case START_ELEMENT: {
                        // Unknown element names match no case and are skipped, but the loop still
                        // visits their children, so a known name nested at any depth is read too.
                        switch (parser.getName()) {
                            case "timestamp":
                                // Each child has its own try, so one malformed value does not stop
                                // the parse of the following children.
                                try {
                                    // getAttributeValue with a null namespace looks up an
                                    // attribute with no namespace; TextUtils.isEmpty treats both a
                                    // missing attribute (null) and "" as empty, and
                                    // EqualityUtils.isLong is checked before Long.parseLong is
                                    // called.
                                    String timestampStr = parser.getAttributeValue(null, oldTag);
                                    if (!TextUtils.isEmpty(timestampStr) && EqualityUtils.isLong(timestampStr)) {
                                        // Example: <timestamp old="1000" new="2000"/> calls
                                        // withTimestamp(1000) and then setTimestamp(2000); with
                                        // only new="2000", just setTimestamp(2000) runs.
                                        builder.withTimestamp(Long.parseLong(timestampStr));
                                    }
                                    timestampStr = parser.getAttributeValue(null, newTag);
                                    if (!TextUtils.isEmpty(timestampStr) && EqualityUtils.isLong(timestampStr)) {
                                        builder.setTimestamp(Long.parseLong(timestampStr));
                                    }
                                } catch (Exception e) {
                                    // Any exception from reading or converting lands here; because
                                    // old is applied before new is read, an exception on the new
                                    // value leaves the old value already on the builder.
                                    com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "error while trying to parse batteryLevel", e);
                                }
                                break;

                            // userId, orgId, displayName, networkName and applicationData are
                            // passed through as raw strings, with only null or empty values
                            // skipped.
                            case "userId":
                                try {
                                    String userIdStr = parser.getAttributeValue(null, oldTag);
                                    if (!TextUtils.isEmpty(userIdStr)) {
                                        builder.withUserId(userIdStr);
                                    }
                                    userIdStr = parser.getAttributeValue(null, newTag);
                                    if (!TextUtils.isEmpty(userIdStr)) {
                                        builder.setUserId(userIdStr);
                                    }
                                } catch (Exception e) {
                                    com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "error while trying to parse userId", e);
                                }
                                break;

                            case "orgId":
                                try {
                                    String orgIdStr = parser.getAttributeValue(null, oldTag);
                                    if (!TextUtils.isEmpty(orgIdStr)) {
                                        builder.withOrgId(orgIdStr);
                                    }
                                    orgIdStr = parser.getAttributeValue(null, newTag);
                                    if (!TextUtils.isEmpty(orgIdStr)) {
                                        builder.setOrgId(orgIdStr);
                                    }
                                } catch (Exception e) {
                                    com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "error while trying to parse orgId", e);
                                }
                                break;

                            case "displayName":
                                try {
                                    String displayNameStr = parser.getAttributeValue(null, oldTag);
                                    if (!TextUtils.isEmpty(displayNameStr)) {
                                        builder.withDisplayName(displayNameStr);
                                    }
                                    displayNameStr = parser.getAttributeValue(null, newTag);
                                    if (!TextUtils.isEmpty(displayNameStr)) {
                                        builder.setDisplayName(displayNameStr);
                                    }
                                } catch (Exception e) {
                                    com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "error while trying to parse displayName", e);
                                }
                                break;

                            case "availability":
                                try {
                                    String availabilityStr = parser.getAttributeValue(null, oldTag);
                                    if (!TextUtils.isEmpty(availabilityStr)) {
                                        // The attribute text is handed to Show.fromString and its
                                        // result goes straight to the builder; any exception from
                                        // that conversion is caught below.
                                        builder.withAvailability(Show.fromString(availabilityStr));
                                    }
                                    availabilityStr = parser.getAttributeValue(null, newTag);
                                    if (!TextUtils.isEmpty(availabilityStr)) {
                                        builder.setAvailability(Show.fromString(availabilityStr));
                                    }
                                } catch (Exception e) {
                                    com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "error while trying to parse availability", e);
                                }
                                break;

                            case "networkType":
                                try {
                                    // Same old/new pattern, with NetworkType.fromString converting
                                    // each non-empty attribute value.
                                    String networkTypeStr = parser.getAttributeValue(null, oldTag);
                                    if (!TextUtils.isEmpty(networkTypeStr)) {
                                        builder.withNetworkType(NetworkType.fromString(networkTypeStr));
                                    }
                                    networkTypeStr = parser.getAttributeValue(null, newTag);
                                    if (!TextUtils.isEmpty(networkTypeStr)) {
                                        builder.setNetworkType(NetworkType.fromString(networkTypeStr));
                                    }
                                } catch (Exception e) {
                                    com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "error while trying to parse mobileNetworkType", e);
                                }
                                break;

                            case "networkName":
                                try {
                                    String networkNameStr = parser.getAttributeValue(null, oldTag);
                                    if (!TextUtils.isEmpty(networkNameStr)) {
                                        builder.withNetworkName(networkNameStr);
                                    }
                                    networkNameStr = parser.getAttributeValue(null, newTag);
                                    if (!TextUtils.isEmpty(networkNameStr)) {
                                        builder.setNetworkName(networkNameStr);
                                    }
                                } catch (Exception e) {
                                    com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "error while trying to parse mobileNetworkType", e);
                                }
                                break;

                            case "signalLevel":
                                try {
                                    String signalStreangthStr = parser.getAttributeValue(null, oldTag);
                                    // Integer fields are checked with EqualityUtils.isInteger
                                    // before Integer.parseInt; for example old="3" gives
                                    // withSignalLevel(3), and an empty attribute skips that half
                                    // entirely.
                                    if (!TextUtils.isEmpty(signalStreangthStr) && EqualityUtils.isInteger(signalStreangthStr)) {
                                        builder.withSignalLevel(Integer.parseInt(signalStreangthStr));
                                    }
                                    signalStreangthStr = parser.getAttributeValue(null, newTag);
                                    if (!TextUtils.isEmpty(signalStreangthStr) && EqualityUtils.isInteger(signalStreangthStr)) {
                                        builder.setSignalLevel(Integer.parseInt(signalStreangthStr));
                                    }
                                } catch (Exception e) {
                                    com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "error while trying to parse signalLevel", e);
                                }
                                break;

                            case "batteryLevel":
                                try {
                                    String batteryLevelStr = parser.getAttributeValue(null, oldTag);
                                    // Same two-step integer check as signalLevel; an attribute
                                    // that fails isInteger is ignored rather than logged.
                                    if (!TextUtils.isEmpty(batteryLevelStr) && EqualityUtils.isInteger(batteryLevelStr)) {
                                        builder.withBatteryLevel(Integer.parseInt(batteryLevelStr));
                                    }
                                    batteryLevelStr = parser.getAttributeValue(null, newTag);
                                    if (!TextUtils.isEmpty(batteryLevelStr) && EqualityUtils.isInteger(batteryLevelStr)) {
                                        builder.setBatteryLevel(Integer.parseInt(batteryLevelStr));
                                    }
                                } catch (Exception e) {
                                    com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "error while trying to parse batteryLevel", e);
                                }
                                break;

                            case "cellularStatus":
                                try {
                                    String cellularStr = parser.getAttributeValue(null, oldTag);
                                    if (!TextUtils.isEmpty(cellularStr)) {
                                        // Status enums for cellular, Wi-Fi, Bluetooth and GPS are
                                        // each converted through their own fromString, old value
                                        // first, then new.
                                        builder.withCellularStatus(CellularStatus.fromString(cellularStr));
                                    }
                                    cellularStr = parser.getAttributeValue(null, newTag);
                                    if (!TextUtils.isEmpty(cellularStr)) {
                                        builder.setCellularStatus(CellularStatus.fromString(cellularStr));
                                    }
                                } catch (Exception e) {
                                    com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "error while trying to parse cellularStatus", e);
                                }
                                break;

                            case "wifiStatus":
                                try {
                                    String wifiStr = parser.getAttributeValue(null, oldTag);
                                    if (!TextUtils.isEmpty(wifiStr)) {
                                        builder.withWifiStatus(WifiStatus.fromString(wifiStr));
                                    }
                                    wifiStr = parser.getAttributeValue(null, newTag);
                                    if (!TextUtils.isEmpty(wifiStr)) {
                                        builder.setWifiStatus(WifiStatus.fromString(wifiStr));
                                    }

                                } catch (Exception e) {
                                    com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "error while trying to parse wifiStatus", e);
                                }
                                break;

                            case "bluetoothStatus":
                                try {
                                    String bluetoothStr = parser.getAttributeValue(null, oldTag);
                                    if (!TextUtils.isEmpty(bluetoothStr)) {
                                        builder.withBluetoothStatus(BluetoothStatus.fromString(bluetoothStr));
                                    }
                                    bluetoothStr = parser.getAttributeValue(null, newTag);
                                    if (!TextUtils.isEmpty(bluetoothStr)) {
                                        builder.setBluetoothStatus(BluetoothStatus.fromString(bluetoothStr));
                                    }
                                } catch (Exception e) {
                                    com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "error while trying to parse bluetoothStatus", e);
                                }
                                break;

                            case "gpsStatus":
                                try {
                                    String gpsStr = parser.getAttributeValue(null, oldTag);
                                    if (!TextUtils.isEmpty(gpsStr)) {
                                        builder.withGpsStatus(GpsStatus.fromString(gpsStr));
                                    }
                                    gpsStr = parser.getAttributeValue(null, newTag);
                                    if (!TextUtils.isEmpty(gpsStr)) {
                                        builder.setGpsStatus(GpsStatus.fromString(gpsStr));
                                    }
                                } catch (Exception e) {
                                    com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "error while trying to parse gpsStatus", e);
                                }
                                break;

                            // Unlike the attribute-based children, this element is expected to
                            // look like
                            // <geoLocation><old><geoloc/></old><new><geoloc/></new></geoLocation>,
                            // and the parser is stepped manually through that layout.
                            case "geoLocation": {
                                try {
                                    // Moves from the geoLocation start tag to its first child;
                                    // each later next() is expected to land directly on the next
                                    // tag of the layout above.
                                    parser.next();
                                    if (parser.getName().equals(oldTag)) {
                                        parser.next();
                                        if (parser.getName().equals("geoloc")) {
                                            // Looks up whichever provider is registered for the
                                            // standard geoloc element and namespace, so the nested
                                            // geoloc is read the same way Smack reads one
                                            // elsewhere.
                                            Provider<?> oldGeoLocProvider = ProviderManager.getExtensionProvider("geoloc", "http://jabber.org/protocol/geoloc");
                                            GeoLocation oldGeoLoc;
                                            try {
                                                // A Smack provider parse leaves the parser on the
                                                // geoloc end tag, which is why a single next()
                                                // afterwards reaches the end of the old element.
                                                oldGeoLoc = (GeoLocation) oldGeoLocProvider.parse(parser);
                                            } catch (Exception e) {
                                                //Handle NULL geoloc
                                                oldGeoLoc = GeoLocation.builder().build();
                                            }
                                            // When the nested parse throws, including when the
                                            // looked-up provider is null, an empty GeoLocation
                                            // built with no fields is stored instead of skipping
                                            // the value.
                                            builder.withGeoLocation(oldGeoLoc);
                                            parser.next();
                                        }
                                        // Steps past the old element's end tag to the next
                                        // sibling, either a new start tag or the geoLocation end
                                        // tag.
                                        parser.next();
                                    }
                                    // If old was absent this tests the same event checked above,
                                    // so a geoLocation holding only a new element still reaches
                                    // this branch.
                                    if (parser.getName().equals(newTag)) {
                                        parser.next();
                                        if (parser.getName().equals("geoloc")) {
                                            Provider<?> newGeoLocProvider = ProviderManager.getExtensionProvider("geoloc", "http://jabber.org/protocol/geoloc");
                                             // Same sequence as the old branch, with the result
                                             // going to setGeoLocation instead of withGeoLocation.
                                             GeoLocation newGeoLoc = null;
                                            try {
                                                newGeoLoc = (GeoLocation) newGeoLocProvider.parse(parser);
                                            } catch (Exception e) {
                                                newGeoLoc = GeoLocation.builder().build();
                                            }
                                            builder.setGeoLocation(newGeoLoc);
                                            parser.next();

                                        }
                                        // Leaves the parser on the geoLocation end tag; the outer
                                        // loop's next() then moves past it, and its depth is below
                                        // initialDepth in any case.
                                        parser.next();
                                    }
                                } catch (Exception e) {
                                    com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "error while trying to parse geoLocation", e);
                                }
                                break;
                            }

                            // applicationData is stored as the attribute text without any
                            // decoding.
                            case "applicationData":
                                try {
                                    String applicationDataStr = parser.getAttributeValue(null, oldTag);
                                    if (!TextUtils.isEmpty(applicationDataStr)) {
                                        builder.withApplicationData(applicationDataStr);
                                    }
                                    applicationDataStr = parser.getAttributeValue(null, newTag);
                                    if (!TextUtils.isEmpty(applicationDataStr)) {
                                        builder.setApplicationData(applicationDataStr);
                                    }

                                } catch (Exception e) {
                                    com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "error while trying to parse applicationData", e);
                                }
                                break;

                            // Expected layout is <tags><old><tag .../>...</old><new><tag
                            // .../>...</new></tags>, each tag carrying id, timestamp, active,
                            // timer and ref_id attributes and a text body.
                            case "tags": {
                                try {
                                    parser.next();
                                    // Fresh lists per tags element, so a second tags element in
                                    // the same extension replaces rather than extends the earlier
                                    // lists.
                                    List<TagItem> oldTags = new ArrayList<>();
                                    List<TagItem> newTags = new ArrayList<>();
                                    if (parser.getName().equals(oldTag)) {
                                        parser.next();
                                        // Keeps reading while the current event is a tag element;
                                        // reaching the old end tag, whose name is "old", ends the
                                        // loop, and a null name from a non-element event also
                                        // stops it.
                                        while (parser.getName() != null && parser.getName().equals("tag")) {
                                            String id = parser.getAttributeValue(null, "id");
                                            String timestamp = parser.getAttributeValue(null, "timestamp");
                                            String active = parser.getAttributeValue(null, "active");
                                            String timer = parser.getAttributeValue(null, "timer");
                                            String refId = parser.getAttributeValue(null, "ref_id");
                                            // A tag without an id is not turned into a TagItem and
                                            // its text is not read.
                                            if (id != null) {
                                                // nextText reads the tag's body and leaves the
                                                // parser on the tag's end tag, so the next() below
                                                // reaches the following sibling.
                                                String text = parser.nextText();
                                                // Missing numeric attributes default to 0 and a
                                                // missing ref_id to "", so <tag id="a"
                                                // active="1">x</tag> becomes TagItem("a", 0, 1, 0,
                                                // "", "x"); a non-numeric value throws and abandons
                                                // the whole tags element.
                                                TagItem tagItem = new TagItem(id, Long.parseLong(timestamp == null ? "0" : timestamp), Integer.parseInt(active == null ? "0" : active), Long.parseLong(timer == null ? "0" : timer), (refId != null ? refId : ""), text);
                                                oldTags.add(tagItem);
                                            }
                                            parser.next();
                                        }
                                        // An empty <old/> skips the loop and still calls withTags
                                        // with an empty list, which differs from omitting old,
                                        // where withTags is never called.
                                        builder.withTags(oldTags);
                                        parser.next();
                                    }
                                    // Reached either from the old branch or, if old is absent, on
                                    // the first child of tags.
                                    if (parser.getName().equals(newTag)) {
                                        parser.next();
                                        while (parser.getName() != null && parser.getName().equals("tag")) {
                                            String id = parser.getAttributeValue(null, "id");
                                            String timestamp = parser.getAttributeValue(null, "timestamp");
                                            String active = parser.getAttributeValue(null, "active");
                                            String timer = parser.getAttributeValue(null, "timer");
                                            String refId = parser.getAttributeValue(null, "ref_id");
                                            if (id != null) {
                                                String text = parser.nextText();
                                                TagItem tagItem = new TagItem(id, Long.parseLong(timestamp == null ? "0" : timestamp), Integer.parseInt(active == null ? "0" : active), Long.parseLong(timer == null ? "0" : timer), (refId != null ? refId : ""), text);
                                                newTags.add(tagItem);
                                            }
                                            parser.next();
                                        }
                                        // As with old, an empty new element produces setTags with
                                        // an empty list.
                                        builder.setTags(newTags);
                                        parser.next();
                                    } }
                                catch (Exception e) {
                                    // An exception here, such as a NumberFormatException from a
                                    // tag attribute, discards both lists being built unless they
                                    // were already handed to the builder above.
                                    com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "error while trying to parse tags", e);
                                }
                                break;
                            }

                        }
                    }
                    // Leaves the START_ELEMENT case after any inner case, known or not, so the
                    // loop reads the next event.
                    break;

                    case END_ELEMENT:
                        // Only the end tag at the extension's own depth ends parsing; end tags of
                        // children sit deeper and are passed over.
                        if (parser.getDepth() == initialDepth) {
                            com.pelberen.sdk.common.logging.Logger.debug(logger, "Finished Parsing");
                            return builder.build();
                        }
                        break;

                }
            }
        } catch (Exception e) {
            // Any exception not caught by a child's own handler, such as one thrown by
            // parser.next(), ends the loop and is logged at error level.
            com.pelberen.sdk.common.logging.Logger.errorWithThrowable(logger, "Parse error", e);
        }
        com.pelberen.sdk.common.logging.Logger.debug(logger, "Finished Parsing");
        // After a stream error the builder is still built from the fields read so far, so callers
        // receive a partly filled presence rather than an exception.
        return builder.build();
    }
}
