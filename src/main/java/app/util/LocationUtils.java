/*
 * Converts between a "latitude,longitude" text form and Android Location values wrapped in
 * ExtendLocation.
 */
package app.util;

import android.location.Location;
import android.text.TextUtils;

import com.pelberen.sdk.models.location.ExtendLocation;

import java.util.Locale;

public class LocationUtils {

    /**
     * Accepts "lat,lon" or "lat lon"; for "32.1 34.8" the comma split yields one part, so the
     * space split is used. Parts past the second are ignored, and empty input or a non-numeric
     * part gives null.
     */
    public static ExtendLocation parseLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            return null;
        }

        try {
            // The empty provider name only satisfies the Location constructor; only latitude and
            // longitude are filled in.
            Location loc = new Location("");

            String[] coordinates = location.split(",");
            if (coordinates.length < 2) {
                coordinates = location.split(" ");
            }

            if (coordinates.length < 2) {
                return null;
            }


            // The first part is always taken as latitude and the second as longitude; parseDouble
            // trims surrounding spaces, so "32.1, 34.8" also parses.
            double latitude = Double.parseDouble(coordinates[0]);
            loc.setLatitude(latitude);
            double longitude = Double.parseDouble(coordinates[1]);
            loc.setLongitude(longitude);
            return new ExtendLocation(loc);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String formatLocation(Location location) {
        // A null location gives an empty string rather than null.
        if (location == null) {
            return "";
        }
        try {
            // Seven decimals with a dot as the decimal separator, whatever the device locale, as
            // parseLocation reads them back.
            return String.format(Locale.US, "%.7f,%.7f", location.getLatitude(), location.getLongitude());
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
