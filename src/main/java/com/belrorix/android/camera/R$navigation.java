/*
 * Holds the single navigation graph resource identifier as a static int.
 */
package com.belrorix.android.camera;

public final class R$navigation {
    public static int nav_graph = 2131820545;

    private R$navigation() {
    }
}
