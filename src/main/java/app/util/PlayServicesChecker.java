/*
 * Reports whether Google Play services is usable on the device.
 */
package app.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesChecker {
    public static boolean isPlayServicesAvailable(Context context) {
        try {
            // Only SUCCESS counts as available; any other status code, or any exception, gives
            // false.
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception ignored) {
            return false;
        }
    }
}
