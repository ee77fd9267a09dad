/*
 * Converts between the application presence model and the XMPP presence element. The element's
 * getters return values with first() and second() sides. merge fills the builder from its first
 * argument through with* methods and from its second through set* methods. toPresenceModel reads
 * first() throughout. toPresenceModelFallback reads second() for the state fields but keeps
 * first() for the identifying fields. A location is converted only when both latitude and
 * longitude are present.
 */
package com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence;

import com.pelberen.sdk.models.location.ExtendLocation;
import com.pelberen.sdk.models.presence.PelbeRenPresence;

import geolocation.GeoLocationConverter;

import org.jivesoftware.smackx.geoloc.packet.GeoLocation;

public class PresenceConverter
{
    /**
     * Either argument may be null and its part is then skipped; with both null the result is the
     * builder's default build.
     */
    public static XmppPelbeRenPresence merge(PelbeRenPresence first, PelbeRenPresence second) {
        XmppPelbeRenPresence.XmppPelbeRenPresenceBuilder builder = XmppPelbeRenPresence.builder();

        // initialize elements with first argument
        if (first != null)
        {
            // Location goes through GeoLocationConverter here and for the second argument, so each
            // side gets its own converted location.
            builder.withTimestamp(first.getTimestamp())
                    .withUserId(first.getUserId())
                    .withOrgId(first.getOrgId())
                    .withDisplayName(first.getDisplayName())
                    .withAvailability(first.getAvailability())
                    .withPresenceStatus(first.getPresenceStatuses())
                    .withNetworkType(first.getNetworkType())
                    .withNetworkName(first.getNetworkName())
                    .withSignalLevel(first.getSignalLevel())
                    .withBatteryLevel(first.getBatteryLevel())
                    .withCellularStatus(first.getCellularStatus())
                    .withWifiStatus(first.getWifiStatus())
                    .withBluetoothStatus(first.getBluetoothStatus())
                    .withGpsStatus(first.getGpsStatus())
                    .withGeoLocation(GeoLocationConverter.toGeoLocation(first.getLocation()))
                    .withApplicationData(first.getApplicationData())
                    .withTags(first.getTags());
        }

        // set the second set of elements from the second argument
        if (second != null)
        {
            builder.setTimestamp(second.getTimestamp())
                    .setUserId(second.getUserId())
                    .setOrgId(second.getOrgId())
                    .setDisplayName(second.getDisplayName())
                    .setAvailability(second.getAvailability())
                    .setPresenceStatus(second.getPresenceStatuses())
                    .setNetworkType(second.getNetworkType())
                    .setNetworkName(second.getNetworkName())
                    .setSignalLevel(second.getSignalLevel())
                    .setBatteryLevel(second.getBatteryLevel())
                    .setCellularStatus(second.getCellularStatus())
                    .setWifiStatus(second.getWifiStatus())
                    .setBluetoothStatus(second.getBluetoothStatus())
                    .setGpsStatus(second.getGpsStatus())
                    .setGeoLocation(GeoLocationConverter.toGeoLocation(second.getLocation()))
                    .setApplicationData(second.getApplicationData())
                    .setTags(second.getTags());
        }

        return builder.build();
    }

    /**
     * Dereferences the element and every getter's result, so both must be non-null; the individual
     * first() values may be null and pass through.
     */
    public static PelbeRenPresence toPresenceModel(XmppPelbeRenPresence presenceElement)
    {
        GeoLocation geoLocation = presenceElement.getGeoLocation().first();
        ExtendLocation location;
        // A location with latitude set but longitude null, for example, yields a null location
        // instead of a partial one.
        if (geoLocation != null && geoLocation.getLat() != null && geoLocation.getLon() != null)
        {
            location = GeoLocationConverter.toExtendLocation(geoLocation);
        }
        else
        {
            location = null;
        }

        // The constructor takes presence status after application data, unlike the builder order,
        // so keep arguments in this order when adding fields.
        return new PelbeRenPresence(presenceElement.getTimestamp().first(),
                presenceElement.getUserId().first(),
                presenceElement.getOrgId().first(),
                presenceElement.getDisplayName().first(),
                presenceElement.getAvailability().first(),
                presenceElement.getNetworkType().first(),
                presenceElement.getNetworkName().first(),
                presenceElement.getSignalLevel().first(),
                presenceElement.getBatteryLevel().first(),
                presenceElement.getCellularStatus().first(),
                presenceElement.getWifiStatus().first(),
                presenceElement.getBluetoothStatus().first(),
                presenceElement.getGpsStatus().first(),
                location,
                presenceElement.getApplicationData().first(),
                presenceElement.getPresenceStatus().first(),
                presenceElement.getTags().first());
    }

    /**
     * Uses the same null and location rules as toPresenceModel, but reads the location from
     * second().
     */
    public static PelbeRenPresence toPresenceModelFallback(XmppPelbeRenPresence presenceElement)
    {
        GeoLocation geoLocation = presenceElement.getGeoLocation().second();
        ExtendLocation location;
        if (geoLocation != null && geoLocation.getLat() != null && geoLocation.getLon() != null)
        {
            location = GeoLocationConverter.toExtendLocation(geoLocation);
        }
        else
        {
            location = null;
        }

        // Timestamp, user id, org id and display name come from first(); availability through tags
        // come from second().
        return new PelbeRenPresence(presenceElement.getTimestamp().first(),
                presenceElement.getUserId().first(),
                presenceElement.getOrgId().first(),
                presenceElement.getDisplayName().first(),
                presenceElement.getAvailability().second(),
                presenceElement.getNetworkType().second(),
                presenceElement.getNetworkName().second(),
                presenceElement.getSignalLevel().second(),
                presenceElement.getBatteryLevel().second(),
                presenceElement.getCellularStatus().second(),
                presenceElement.getWifiStatus().second(),
                presenceElement.getBluetoothStatus().second(),
                presenceElement.getGpsStatus().second(),
                location,
                presenceElement.getApplicationData().second(),
                presenceElement.getPresenceStatus().second(),
                presenceElement.getTags().second());
    }
}
