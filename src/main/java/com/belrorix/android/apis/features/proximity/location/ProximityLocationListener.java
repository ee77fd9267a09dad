/*
 * An empty final class with no members, so it holds no state.
 */
package com.belrorix.android.apis.features.proximity.location;

public final class ProximityLocationListener {
}
