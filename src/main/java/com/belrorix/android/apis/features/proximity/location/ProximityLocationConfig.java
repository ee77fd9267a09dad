/*
 * An empty final class with no fields, methods or state.
 */
package com.belrorix.android.apis.features.proximity.location;

public final class ProximityLocationConfig {
}
