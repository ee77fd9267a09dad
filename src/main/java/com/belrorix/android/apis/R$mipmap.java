/*
 * Gives int IDs for two mipmap images, done and not_interested, read only as static fields.
 */
package com.belrorix.android.apis;

public final class R$mipmap {
    public static int done = 2131755008;
    public static int not_interested = 2131755012;

    private R$mipmap() {
    }
}
