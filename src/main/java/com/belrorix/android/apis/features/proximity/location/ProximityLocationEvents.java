/*
 * An empty final class; it declares no members and holds nothing.
 */
package com.belrorix.android.apis.features.proximity.location;

public final class ProximityLocationEvents {
}
