package utils;

import androidx.appcompat.widget.Toolbar;

/**
 * The chat toolbar's subtitle, from text or a string resource.
 */
public final class ToolbarUtils {

    private ToolbarUtils() {}

    public static void setSubtitle(Toolbar toolbar, CharSequence subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    public static void setSubtitle(Toolbar toolbar, int subtitleRes) {
        toolbar.setSubtitle(subtitleRes);
    }
}
