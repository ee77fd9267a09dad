// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import com.zoho.livechat.android.R;

/** Colours and backgrounds of the chat screens, read from the theme's attributes. */
public final class ThemeUtils {
    private ThemeUtils() {}

    /** The colour a theme attribute gives; transparent when the theme sets none. */
    public static int getAttributeColor(Context context, int attr) {
        if (context == null) {
            return Color.TRANSPARENT;
        }
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return Color.TRANSPARENT;
        }
        if (value.resourceId != 0 && value.type != TypedValue.TYPE_INT_COLOR_ARGB8
                && value.type != TypedValue.TYPE_INT_COLOR_RGB8) {
            return context.getResources().getColor(value.resourceId, context.getTheme());
        }
        return value.data;
    }

    public static int getAccentColor(Context context) {
        return getAttributeColor(context, R.attr.colorAccent);
    }

    /** Text colour on accent-coloured buttons: white, or black on a light accent. */
    public static int getButtonTextColor(Context context) {
        int accent = getAccentColor(context);
        double luminance = (0.299 * Color.red(accent) + 0.587 * Color.green(accent) + 0.114 * Color.blue(accent)) / 255;
        return luminance > 0.6 ? Color.BLACK : Color.WHITE;
    }

    /** The theme's chat layout type (attribute siq_theme_type); 0 when it sets none. */
    public static int getThemeType(Context context) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(R.attr.siq_theme_type, value, true) ? value.data : 0;
    }

    /** "DARK" in night mode, else "LIGHT". */
    public static String getThemeName(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES ? "DARK" : "LIGHT";
    }

    /** The colour at the given opacity in percent (0 to 100). */
    public static int applyAlpha(int color, int percent) {
        int alpha = Math.round(Math.max(0, Math.min(100, percent)) * 255 / 100f);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /** A filled shape (GradientDrawable.RECTANGLE or OVAL) of one colour. */
    public static GradientDrawable createGradientDrawable(int shape, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(color);
        return drawable;
    }

    /** A filled shape with rounded corners and a border (none for a width of 0). */
    public static GradientDrawable createRoundedBackground(int shape, int color, float cornerRadius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = createGradientDrawable(shape, color);
        drawable.setCornerRadius(cornerRadius);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }
}
