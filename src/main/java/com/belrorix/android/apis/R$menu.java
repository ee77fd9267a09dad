/*
 * Holds int IDs for the five menu resources, each a mutable static field that calls such as
 * MenuInflater.inflate take.
 */
package com.belrorix.android.apis;

public final class R$menu {
    public static int bar_buttons_menu = 2131689472;
    public static int menu_eula = 2131689473;
    public static int menu_sos_reporter = 2131689474;
    public static int menu_splash = 2131689475;
    public static int searchable_assets_main_context_menu = 2131689476;

    private R$menu() {
    }
}
