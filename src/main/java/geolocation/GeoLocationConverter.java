package geolocation;

import android.location.Location;
import android.text.TextUtils;

import com.pelberen.sdk.models.location.ExtendLocation;

import java.util.Date;

import org.jivesoftware.smackx.geoloc.packet.GeoLocation;

/**
 * Converts between the SDK's location and the XEP-0080 geoloc element of a presence: coordinates,
 * accuracy, altitude, speed and bearing when known, the time of the fix, and the indoor place
 * (text, building, floor).
 */
public class GeoLocationConverter {

    private GeoLocationConverter() {
    }

    /**
     * A null location gives null.
     */
    public static GeoLocation toGeoLocation(ExtendLocation location) {
        if (location == null) {
            return null;
        }
        GeoLocation.Builder builder = GeoLocation.builder()
                .setLat(location.getLatitude())
                .setLon(location.getLongitude())
                .setTimestamp(new Date(location.getTime()))
                .setText(location.getLocationName())
                .setBuilding(String.valueOf(location.getBuilding()));
        if (location.hasAccuracy()) builder.setAccuracy((double) location.getAccuracy());
        if (location.hasAltitude()) builder.setAlt(location.getAltitude());
        if (location.hasSpeed()) builder.setSpeed((double) location.getSpeed());
        if (location.hasBearing()) builder.setBearing((double) location.getBearing());
        if (location.getFloor() != null) builder.setFloor(String.valueOf(location.getFloor()));
        return builder.build();
    }

    /**
     * The caller makes sure latitude and longitude are present. A building or floor that is not a
     * number is read as none.
     */
    public static ExtendLocation toExtendLocation(GeoLocation geoLocation) {
        Location location = new Location("xmpp");
        location.setLatitude(geoLocation.getLat());
        location.setLongitude(geoLocation.getLon());
        if (geoLocation.getAccuracy() != null) location.setAccuracy(geoLocation.getAccuracy().floatValue());
        if (geoLocation.getAlt() != null) location.setAltitude(geoLocation.getAlt());
        if (geoLocation.getSpeed() != null) location.setSpeed(geoLocation.getSpeed().floatValue());
        if (geoLocation.getBearing() != null) location.setBearing(geoLocation.getBearing().floatValue());
        if (geoLocation.getTimestamp() != null) location.setTime(geoLocation.getTimestamp().getTime());
        return new ExtendLocation(location, geoLocation.getText(), toInt(geoLocation.getBuilding(), 0), toInt(geoLocation.getFloor(), null));
    }

    private static Integer toInt(String value, Integer fallback) {
        if (TextUtils.isEmpty(value)) return fallback;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
