/*
 * Holds the single XML resource identifier, file_paths, as a static int.
 */
package com.belrorix.android.camera;

public final class R$xml {
    public static int file_paths = 2132213762;

    private R$xml() {
    }
}
