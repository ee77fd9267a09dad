/*
 * Holds one public static integer, initialized in a static block when the class loads.
 */
package androidx.vectordrawable;

public final class R$integer {
    public static int status_bar_notification_info_maxnum;

    static {
        status_bar_notification_info_maxnum = 2131427405;
    }

    private R$integer() {
    }
}
