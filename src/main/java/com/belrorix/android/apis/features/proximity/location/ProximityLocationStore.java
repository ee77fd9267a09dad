/*
 * An empty final class that declares no members and keeps nothing.
 */
package com.belrorix.android.apis.features.proximity.location;

public final class ProximityLocationStore {
}
