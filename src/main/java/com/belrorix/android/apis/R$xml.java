/*
 * Holds int IDs for five XML resources, among them filepaths and network_security_config. Each is
 * a mutable static int, and the private constructor stops other classes from creating instances.
 */
package com.belrorix.android.apis;

public final class R$xml {
    public static int analytics_tracker_config = 2132213760;
    public static int app_tracker = 2132213761;
    public static int filepaths = 2132213763;
    public static int network_security_config = 2132213766;
    public static int sos_widget_info = 2132213769;

    private R$xml() {
    }
}
