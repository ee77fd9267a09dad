/*
 * Holds the single int ID of the main_nav_graph navigation resource, reached as a static field.
 */
package com.belrorix.android.apis;

public final class R$navigation {
    public static int main_nav_graph = 2131820544;

    private R$navigation() {
    }
}
