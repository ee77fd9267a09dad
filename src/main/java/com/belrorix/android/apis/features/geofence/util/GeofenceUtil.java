/*
 * Declares a final class that has no fields, methods or nested types.
 */
package com.belrorix.android.apis.features.geofence.util;

public final class GeofenceUtil {
}
