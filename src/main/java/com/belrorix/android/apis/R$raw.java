/*
 * Holds int IDs for two raw resources, sydalio_settings and door_knock, read only as static
 * fields.
 */
package com.belrorix.android.apis;

public final class R$raw {
    public static int sydalio_settings = 2131951616;
    public static int door_knock = 2131951621;

    private R$raw() {
    }
}
