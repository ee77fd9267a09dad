/*
 * An empty final class: no fields, no methods, no stored state.
 */
package com.belrorix.android.apis.features.proximity.location;

public final class ProximityLocationState {
}
