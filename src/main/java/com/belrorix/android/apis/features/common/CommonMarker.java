/*
 * Empty final class with no members, fields or behaviour.
 */
package com.belrorix.android.apis.features.common;

public final class CommonMarker {
}
