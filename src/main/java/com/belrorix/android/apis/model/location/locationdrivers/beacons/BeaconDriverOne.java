/*
 * Declares an empty final class with no fields or methods.
 */
package com.belrorix.android.apis.model.location.locationdrivers.beacons;

public final class BeaconDriverOne {
}
