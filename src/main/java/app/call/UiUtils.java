/*
 * Converts dp to pixels, reports screen size and tablet width, opens the chat's private
 * preferences and hands out the chat's three typefaces. Every measure comes from
 * Resources.getSystem(), the whole display's metrics rather than any one activity's.
 */
package app.call;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.zoho.livechat.android.provider.MobilistenInitProvider;

/**
 * Sizes, fonts and stored settings for the chat screens.
 */
public final class UiUtils {

    private static final String PREFERENCES_NAME = "livechat_preferences";

    /**
     * Built once when the class loads; the role getters below share these three instances.
     */
    private static final Typeface REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);
    private static final Typeface MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    private static final Typeface BOLD = Typeface.create("sans-serif", Typeface.BOLD);

    private UiUtils() {}

    /**
     * Density-independent pixels to whole screen pixels, rounded to nearest: 1.5 dp at density 2
     * gives 3.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        // Delegates so both overloads round alike.
        return dpToPx((float) dp);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** A screen at least 600 dp wide on its shorter side. */
    public static boolean isTablet() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        // smallestScreenWidthDp is the shorter side in dp, so turning the device does not change
        // the answer.
        return configuration.smallestScreenWidthDp >= 600;
    }

    /** The chat's settings; null before the application has started. */
    public static SharedPreferences getPreferences() {
        Application application = MobilistenInitProvider.getApplication();
        // The application comes from the init provider; without it there is no context to open
        // preferences with.
        return application == null ? null : application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static Typeface getTypeface() {
        // Regular text.
        return REGULAR;
    }

    public static Typeface getDefaultTypeface() {
        return REGULAR;
    }

    public static Typeface getRegularTypeface() {
        return REGULAR;
    }

    public static Typeface getBodyTypeface() {
        return REGULAR;
    }

    public static Typeface getTextTypeface() {
        return REGULAR;
    }

    public static Typeface getTimeTypeface() {
        return REGULAR;
    }

    public static Typeface getDurationTypeface() {
        return REGULAR;
    }

    public static Typeface getMediumTypeface() {
        // Medium weight for titles, headings and buttons.
        return MEDIUM;
    }

    public static Typeface getTitleTypeface() {
        return MEDIUM;
    }

    public static Typeface getHeadingTypeface() {
        return MEDIUM;
    }

    public static Typeface getButtonTypeface() {
        return MEDIUM;
    }

    public static Typeface getBoldTypeface() {
        return BOLD;
    }
}
