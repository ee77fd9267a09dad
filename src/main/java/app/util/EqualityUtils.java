package app.util;

import android.text.TextUtils;

import java.util.Collection;

/**
 * Null-safe comparisons and the number checks the XMPP parsers make before parsing a value.
 */
public class EqualityUtils {

    private EqualityUtils() {
    }

    /**
     * Equal when both are null or a.equals(b).
     */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Compares ignoring case, with null before any string.
     */
    public static int compare(String a, String b) {
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        return a.compareToIgnoreCase(b);
    }

    public static boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isLong(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isNumeric(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Joins with "," and no spaces; the user settings read the list back by splitting on commas.
     */
    public static String joinToString(Collection<String> values) {
        return values == null ? "" : TextUtils.join(",", values);
    }
}
