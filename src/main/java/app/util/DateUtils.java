package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The settings sync's dates as text: ISO 8601 in UTC with milliseconds, e.g.
 * "2024-05-01T10:15:30.250Z", so the devices of one user compare the same instants.
 */
public final class DateUtils {

    private DateUtils() {
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String format(Date date) {
        return format().format(date);
    }

    /**
     * Null for null or text in another form.
     */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return format().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
