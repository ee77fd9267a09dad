/*
 * Declares the same field with the same value, initialized inline, in a non-instantiable class.
 */
package androidx.vectordrawable.animated;

public final class R$integer {
    private R$integer() {
    }

    public static int status_bar_notification_info_maxnum = 2131427405;
}
