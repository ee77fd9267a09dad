/*
 * Holds a presence update as an old/new pair for each field and writes it out as a Smack extension
 * element. A caller fills an XmppPelbeRenPresenceBuilder, then calls build(). Its set* methods
 * write the old side of a pair and its with* methods write the new side. build() hands the
 * builder's own ValueChange objects to the constructor, so builder and presence share them. toXML
 * then walks the fields in a fixed order. Plain values become empty child elements with old and
 * new attributes, the location becomes a child with nested old and new elements, and tags become
 * item lists under old and new.
 */
package com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence;

import change.ValueChange;

import com.pelberen.sdk.models.BluetoothStatus;
import com.pelberen.sdk.models.GpsStatus;
import com.pelberen.sdk.models.NetworkType;
import com.pelberen.sdk.models.WifiStatus;
import com.pelberen.sdk.models.presence.PresenceStatus;
import com.pelberen.sdk.models.presence.TagItem;
import com.pelberen.sdk.models.userProfile.CellularStatus;
import com.pelberen.sdk.services.xmpp.Show;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.geoloc.packet.GeoLocation;

/**
 * Implementing ExtensionElement lets Smack ask for getElementName, getNamespace and toXML when
 * this object is attached to a stanza. The fields are final, but the ValueChange objects they
 * point to are not copied, so their contents can still change after construction.
 */
public class XmppPelbeRenPresence
  implements ExtensionElement, Serializable
{

    /**
     * Stores each pair by reference and checks nothing. Every argument must be non-null, because
     * toXML calls getOldValue and getNewValue on each one, including geoLocation and tags. The
     * builder always supplies non-null pairs.
     */
    public XmppPelbeRenPresence(ValueChange<Long> timestamp, ValueChange<String> userId, ValueChange<String> orgId, ValueChange<String> displayName, ValueChange<Show> availability, ValueChange<NetworkType> networkType, ValueChange<String> networkName, ValueChange<Integer> signalLevel, ValueChange<Integer> batteryLevel, ValueChange<CellularStatus> cellularStatus, ValueChange<WifiStatus> wifiStatus, ValueChange<BluetoothStatus> bluetoothStatus, ValueChange<GpsStatus> gpsStatus, ValueChange<GeoLocation> geoLocation, ValueChange<String> applicationData, ValueChange<PresenceStatus> presenceStatus, ValueChange<List<TagItem>> tags)
    {
        this.timestamp = timestamp;
        this.userId = userId;
        this.orgId = orgId;
        this.displayName = displayName;
        this.availability = availability;
        this.networkType = networkType;
        this.networkName = networkName;
        this.signalLevel = signalLevel;
        this.batteryLevel = batteryLevel;
        this.gpsStatus = gpsStatus;
        this.wifiStatus = wifiStatus;
        this.cellularStatus = cellularStatus;
        this.bluetoothStatus = bluetoothStatus;
        this.geoLocation = geoLocation;
        this.applicationData = applicationData;
        this.presenceStatus = presenceStatus;
        this.tags = tags;
    }

    /**
     * Writes elementName > old > items, then elementName > new > items, appending each TagItem's
     * own XML in list order. A null list on either side still produces its old or new child, just
     * empty, so both children are always present. For example, old null and new [a, b] gives an
     * empty old element and a new element holding a then b.
     */
    private static XmlStringBuilder buildTagsXml(String elementName, ValueChange<List<TagItem>> tags)
    {
        XmlStringBuilder xmlStringBuilder = (new XmlStringBuilder())
                .openElement(elementName)
                .openElement("old");
        if(tags.getOldValue() != null)
        {
            for(TagItem tagItem : tags.getOldValue())
            {
                xmlStringBuilder.append(tagItem.toXML());
            }

        }
        xmlStringBuilder.closeElement("old");
        xmlStringBuilder.openElement("new");
        if(tags.getNewValue() != null)
        {
            for(TagItem tagItem : tags.getNewValue())
            {
                xmlStringBuilder.append(tagItem.toXML());
            }

        }
        xmlStringBuilder.closeElement("new");
        xmlStringBuilder.closeElement(elementName);
        return xmlStringBuilder;
    }

    /**
     * Used for values that are XML elements themselves, and only geoLocation goes through here.
     * Each side is serialized in full inside its own old or new child. A null side yields an empty
     * child rather than being left out.
     */
    private static XmlStringBuilder buildElementChangeXml(String elementName, Element oldValue, Element newValue)
    {
        return (new XmlStringBuilder())
                .openElement(elementName)
                .openElement("old")
                .append(oldValue == null ? "" : oldValue.toXML())
                .closeElement("old")
                .openElement("new")
                .append(newValue == null ? "" : newValue.toXML())
                .closeElement("new")
                .closeElement(elementName);
    }

    /**
     * Emits one empty element named attrName, with old and new attributes taken from toString(). A
     * null side becomes the empty string, so null and an empty string look the same once written.
     * For example, signalLevel with old -1 and new 3 gives a signalLevel element with old -1 and
     * new 3. An enum value is written as its toString() text.
     */
    private static XmlStringBuilder buildAttributeChangeXml(String attrName, ValueChange<?> change)
    {
        return (new XmlStringBuilder())
                .halfOpenElement(attrName)
                .attribute("old", change.getOldValue() == null ? "" : change.getOldValue().toString())
                .attribute("new", change.getNewValue() == null ? "" : change.getNewValue().toString())
                .closeEmptyElement();
    }

    /**
     * Each call returns a fresh builder with its own default pairs, so separate builders never
     * share state.
     */
    public static XmppPelbeRenPresenceBuilder builder()
    {
        return new XmppPelbeRenPresenceBuilder();
    }

    /**
     * The getters return the stored pairs themselves, not copies. Changing a pair through one of
     * them alters what this presence writes in later toXML calls.
     */
    public ValueChange<Long> getTimestamp()
    {
        return timestamp;
    }

    public ValueChange<String> getUserId()
    {
        return userId;
    }

    public ValueChange<WifiStatus> getWifiStatus()
    {
        return wifiStatus;
    }

    public ValueChange<String> getApplicationData()
    {
        return applicationData;
    }

    public ValueChange<Show> getAvailability()
    {
        return availability;
    }

    public ValueChange<Integer> getBatteryLevel()
    {
        return batteryLevel;
    }

    /**
     * Together with getNamespace, this names the outer element that toXML opens through
     * XmlStringBuilder(this) and closes with closeElement(this).
     */
    public String getElementName()
    {
        return "widebridgepresence";
    }

    public String getNamespace()
    {
        return "http://jabber.org/protocol/widebridgepresence";
    }

    public ValueChange<BluetoothStatus> getBluetoothStatus()
    {
        return bluetoothStatus;
    }

    public ValueChange<CellularStatus> getCellularStatus()
    {
        return cellularStatus;
    }

    public ValueChange<String> getDisplayName()
    {
        return displayName;
    }

    public ValueChange<GeoLocation> getGeoLocation()
    {
        return geoLocation;
    }

    public ValueChange<GpsStatus> getGpsStatus()
    {
        return gpsStatus;
    }

    public ValueChange<String> getNetworkName()
    {
        return networkName;
    }

    public ValueChange<NetworkType> getNetworkType()
    {
        return networkType;
    }

    public ValueChange<String> getOrgId()
    {
        return orgId;
    }

    public ValueChange<PresenceStatus> getPresenceStatus()
    {
        return presenceStatus;
    }

    public ValueChange<Integer> getSignalLevel()
    {
        return signalLevel;
    }

    public ValueChange<List<TagItem>> getTags()
    {
        return tags;
    }

    /**
     * The xmlEnvironment argument is not used. Children are written in the order listed below.
     * presenceStatus is written under the name status rather than its field name.
     */
    public CharSequence toXML(XmlEnvironment xmlEnvironment)
    {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // Ends the outer start tag before any child is appended; without this, the first child's
        // markup would land inside the opening tag.
        xml.rightAngleBracket();
        xml.append(buildAttributeChangeXml("timestamp", timestamp))
                .append(buildAttributeChangeXml("userId", userId))
                .append(buildAttributeChangeXml("orgId", orgId))
                .append(buildAttributeChangeXml("displayName", displayName))
                .append(buildAttributeChangeXml("availability", availability))
                .append(buildAttributeChangeXml("status", presenceStatus))
                .append(buildAttributeChangeXml("networkType", networkType))
                .append(buildAttributeChangeXml("networkName", networkName))
                .append(buildAttributeChangeXml("signalLevel", signalLevel))
                .append(buildAttributeChangeXml("batteryLevel", batteryLevel))
                .append(buildAttributeChangeXml("gpsStatus", gpsStatus))
                .append(buildAttributeChangeXml("wifiStatus", wifiStatus))
                .append(buildAttributeChangeXml("cellularStatus", cellularStatus))
                .append(buildAttributeChangeXml("bluetoothStatus", bluetoothStatus))
                .append(buildElementChangeXml("geoLocation", geoLocation.getOldValue(), geoLocation.getNewValue()))
                .append(buildAttributeChangeXml("applicationData", applicationData))
                .append(buildTagsXml("tags", tags))
                .closeElement(this);
        return xml;
    }

    /**
     * One old/new pair per presence field, filled in by the builder or passed to the constructor.
     */
    private final ValueChange<Long> timestamp;
    private final ValueChange<String> userId;
    private final ValueChange<String> orgId;
    private final ValueChange<String> displayName;
    private final ValueChange<Show> availability;
    private final ValueChange<NetworkType> networkType;
    private final ValueChange<String> networkName;
    private final ValueChange<Integer> signalLevel;
    private final ValueChange<Integer> batteryLevel;
    private final ValueChange<GpsStatus> gpsStatus;
    private final ValueChange<WifiStatus> wifiStatus;
    private final ValueChange<CellularStatus> cellularStatus;
    private final ValueChange<BluetoothStatus> bluetoothStatus;
    private final ValueChange<GeoLocation> geoLocation;
    private final ValueChange<String> applicationData;
    private final ValueChange<PresenceStatus> presenceStatus;
    private final ValueChange<List<TagItem>> tags;

    /**
     * Collects old and new values before build(). A value never touched keeps the default given in
     * the constructor below. Calls may come in any order, and a later call on the same side of the
     * same field overwrites the earlier one.
     */
    public static class XmppPelbeRenPresenceBuilder
    {

        public XmppPelbeRenPresenceBuilder withNetworkName(String networkName)
        {
            this.networkName.setNewValue(networkName);
            return this;
        }

        public XmppPelbeRenPresenceBuilder withNetworkType(NetworkType networkType)
        {
            this.networkType.setNewValue(networkType);
            return this;
        }

        public XmppPelbeRenPresenceBuilder withOrgId(String orgId)
        {
            this.orgId.setNewValue(orgId);
            return this;
        }

        public XmppPelbeRenPresenceBuilder withPresenceStatus(PresenceStatus status)
        {
            this.presenceStatus.setNewValue(status);
            return this;
        }

        /**
         * The int is boxed to Integer. Since -1 is the builder default, passing -1 here cannot be
         * told apart from not calling this method.
         */
        public XmppPelbeRenPresenceBuilder withSignalLevel(int signalLevel)
        {
            this.signalLevel.setNewValue(signalLevel);
            return this;
        }

        /**
         * The list is kept by reference, so changes made to it before toXML runs show up in the
         * new tags. A null list gives an empty new element.
         */
        public XmppPelbeRenPresenceBuilder withTags(List<TagItem> newTags)
        {
            tags.setNewValue(newTags);
            return this;
        }

        /**
         * The long is boxed to Long. -1 matches the default on both sides.
         */
        public XmppPelbeRenPresenceBuilder withTimestamp(long timestamp)
        {
            this.timestamp.setNewValue(timestamp);
            return this;
        }

        public XmppPelbeRenPresenceBuilder withUserId(String userId)
        {
            this.userId.setNewValue(userId);
            return this;
        }

        public XmppPelbeRenPresenceBuilder withWifiStatus(WifiStatus wifiStatus)
        {
            this.wifiStatus.setNewValue(wifiStatus);
            return this;
        }

        /**
         * Package-private, so only code in this package can set the old location; withGeoLocation
         * below is limited the same way. Passing null makes toXML write an empty old child for
         * geoLocation.
         */
        XmppPelbeRenPresenceBuilder setGeoLocation(GeoLocation geoLocation)
        {
            this.geoLocation.setOldValue(geoLocation);
            return this;
        }

        XmppPelbeRenPresenceBuilder withGeoLocation(GeoLocation geoLocation)
        {
            this.geoLocation.setNewValue(geoLocation);
            return this;
        }

        /**
         * Passes the builder's ValueChange objects, not copies. Calling set* or with* after
         * build() therefore also changes what the built presence writes, and two presences built
         * from one builder share every pair.
         */
        public XmppPelbeRenPresence build()
        {
            return new XmppPelbeRenPresence(timestamp, userId, orgId, displayName, availability, networkType, networkName, signalLevel, batteryLevel, cellularStatus, wifiStatus, bluetoothStatus, gpsStatus, geoLocation, applicationData, presenceStatus, tags);
        }

        /**
         * The text is written as an attribute through toString, so XmlStringBuilder escapes it as
         * attribute text rather than embedding it as markup.
         */
        public XmppPelbeRenPresenceBuilder setApplicationData(String applicationData)
        {
            this.applicationData.setOldValue(applicationData);
            return this;
        }

        public XmppPelbeRenPresenceBuilder setAvailability(Show availability)
        {
            this.availability.setOldValue(availability);
            return this;
        }

        /**
         * Fills the old side. Leaving it alone keeps -1, the same value the constructor uses for
         * both sides.
         */
        public XmppPelbeRenPresenceBuilder setBatteryLevel(int batteryLevel)
        {
            this.batteryLevel.setOldValue(batteryLevel);
            return this;
        }

        public XmppPelbeRenPresenceBuilder setBluetoothStatus(BluetoothStatus bluetoothStatus)
        {
            this.bluetoothStatus.setOldValue(bluetoothStatus);
            return this;
        }

        public XmppPelbeRenPresenceBuilder setCellularStatus(CellularStatus cellularStatus)
        {
            this.cellularStatus.setOldValue(cellularStatus);
            return this;
        }

        public XmppPelbeRenPresenceBuilder setDisplayName(String displayName)
        {
            this.displayName.setOldValue(displayName);
            return this;
        }

        public XmppPelbeRenPresenceBuilder setGpsStatus(GpsStatus gpsStatus)
        {
            this.gpsStatus.setOldValue(gpsStatus);
            return this;
        }

        public XmppPelbeRenPresenceBuilder setNetworkName(String networkName)
        {
            this.networkName.setOldValue(networkName);
            return this;
        }

        public XmppPelbeRenPresenceBuilder setNetworkType(NetworkType networkType)
        {
            this.networkType.setOldValue(networkType);
            return this;
        }

        public XmppPelbeRenPresenceBuilder setOrgId(String orgId)
        {
            this.orgId.setOldValue(orgId);
            return this;
        }

        /**
         * Fills the old side of presenceStatus. Its default is null on both sides, which toXML
         * writes as empty old and new attributes on the status element.
         */
        public XmppPelbeRenPresenceBuilder setPresenceStatus(PresenceStatus status)
        {
            presenceStatus.setOldValue(status);
            return this;
        }

        public XmppPelbeRenPresenceBuilder setSignalLevel(int signalLevel)
        {
            this.signalLevel.setOldValue(signalLevel);
            return this;
        }

        /**
         * Despite the parameter name, this fills the old side of tags. The list is kept by
         * reference, as in withTags.
         */
        public XmppPelbeRenPresenceBuilder setTags(List<TagItem> newTags)
        {
            tags.setOldValue(newTags);
            return this;
        }

        /**
         * Fills the old side only. The new side stays at -1 unless withTimestamp is also called.
         */
        public XmppPelbeRenPresenceBuilder setTimestamp(long timestamp)
        {
            this.timestamp.setOldValue(timestamp);
            return this;
        }

        public XmppPelbeRenPresenceBuilder setUserId(String userId)
        {
            this.userId.setOldValue(userId);
            return this;
        }

        public XmppPelbeRenPresenceBuilder setWifiStatus(WifiStatus wifiStatus)
        {
            this.wifiStatus.setOldValue(wifiStatus);
            return this;
        }

        public XmppPelbeRenPresenceBuilder withApplicationData(String applicationData)
        {
            this.applicationData.setNewValue(applicationData);
            return this;
        }

        public XmppPelbeRenPresenceBuilder withAvailability(Show availability)
        {
            this.availability.setNewValue(availability);
            return this;
        }

        public XmppPelbeRenPresenceBuilder withBatteryLevel(int batteryLevel)
        {
            this.batteryLevel.setNewValue(batteryLevel);
            return this;
        }

        public XmppPelbeRenPresenceBuilder withBluetoothStatus(BluetoothStatus bluetoothStatus)
        {
            this.bluetoothStatus.setNewValue(bluetoothStatus);
            return this;
        }

        public XmppPelbeRenPresenceBuilder withCellularStatus(CellularStatus cellularStatus)
        {
            this.cellularStatus.setNewValue(cellularStatus);
            return this;
        }

        public XmppPelbeRenPresenceBuilder withDisplayName(String displayName)
        {
            this.displayName.setNewValue(displayName);
            return this;
        }

        public XmppPelbeRenPresenceBuilder withGpsStatus(GpsStatus gpsStatus)
        {
            this.gpsStatus.setNewValue(gpsStatus);
            return this;
        }

        /**
         * Starts at -1 on both sides. A presence built without setTimestamp or withTimestamp
         * therefore writes -1 for both old and new.
         */
        private final ValueChange<Long> timestamp = new ValueChange<>(Long.valueOf(-1L), Long.valueOf(-1L));
        private final ValueChange<String> userId;
        private final ValueChange<String> orgId;
        private final ValueChange<String> displayName;
        private final ValueChange<Show> availability;
        private final ValueChange<PresenceStatus> presenceStatus;
        private final ValueChange<NetworkType> networkType;
        private final ValueChange<String> networkName;
        private final ValueChange<Integer> signalLevel;
        private final ValueChange<Integer> batteryLevel;
        private final ValueChange<GpsStatus> gpsStatus;
        private final ValueChange<WifiStatus> wifiStatus;
        private final ValueChange<CellularStatus> cellularStatus;
        private final ValueChange<BluetoothStatus> bluetoothStatus;
        private final ValueChange<GeoLocation> geoLocation;
        private final ValueChange<String> applicationData;
        private final ValueChange<List<TagItem>> tags;

        /**
         * Gives most pairs a sentinel on both sides: -1 for the numeric levels, Unknown for the
         * device statuses and network type, and unavailable for availability. toXML then writes
         * those values instead of empty attributes. presenceStatus starts as null on both sides,
         * so it serializes as empty strings. The pairs made with the no-argument ValueChange
         * constructor get whatever that constructor supplies.
         */
        public XmppPelbeRenPresenceBuilder()
        {
            userId = new ValueChange<>();
            orgId = new ValueChange<>();
            displayName = new ValueChange<>();
            availability = new ValueChange<>(Show.unavailable, Show.unavailable);
            presenceStatus = new ValueChange<>(null, null);
            networkType = new ValueChange<>(NetworkType.Unknown, NetworkType.Unknown);
            networkName = new ValueChange<>();
            signalLevel = new ValueChange<>(Integer.valueOf(-1), Integer.valueOf(-1));
            batteryLevel = new ValueChange<>(Integer.valueOf(-1), Integer.valueOf(-1));
            gpsStatus = new ValueChange<>(GpsStatus.Unknown, GpsStatus.Unknown);
            wifiStatus = new ValueChange<>(WifiStatus.Unknown, WifiStatus.Unknown);
            cellularStatus = new ValueChange<>(CellularStatus.Unknown, CellularStatus.Unknown);
            bluetoothStatus = new ValueChange<>(BluetoothStatus.Unknown, BluetoothStatus.Unknown);
            // Two separate GeoLocation objects, built with no fields set. By default both the old
            // and new children of the geoLocation element hold a serialized location element
            // rather than being empty.
            geoLocation = new ValueChange<>(GeoLocation.builder().build(), GeoLocation.builder().build());
            applicationData = new ValueChange<>();
            tags = new ValueChange<>();
        }
    }

}
