package utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Checks and conversions on the values the chat code passes around, and the streams of its HTTP
 * calls.
 */
public final class StringUtils {

    private StringUtils() {}

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    /** Not null, and for text not empty. */
    public static boolean isNotEmpty(Object value) {
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() > 0;
        }
        return value != null;
    }

    /** Not null, and for text neither empty nor the word "null". */
    public static boolean isValid(Object value) {
        if (value instanceof CharSequence) {
            String text = value.toString().trim();
            return !text.isEmpty() && !"null".equalsIgnoreCase(text);
        }
        return value != null;
    }

    /** Message text with its line ends unified and outer blanks removed; null stays null. */
    public static String normalize(String text) {
        return text == null ? null : text.replace("\r\n", "\n").trim();
    }

    /** The number the text or value holds, 0 for none. */
    public static long parseLong(String text) {
        try {
            return text == null ? 0L : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static int parseInt(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0L : parseLong(value.toString());
    }

    /** The time of day of a time in milliseconds, in the device's short format. */
    public static String formatTime(long timeMillis) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(timeMillis));
    }

    public static <T> T findFirst(Collection<T> items, Predicate<? super T> matches) {
        if (items != null) {
            for (T item : items) {
                if (matches.test(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The whole stream as UTF-8 text; the stream is closed. An empty string for no stream. */
    public static String readStream(InputStream stream) throws IOException {
        if (stream == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                text.append(buffer, 0, read);
            }
        }
        return text.toString();
    }

    /** Writes the parameters form-encoded (a=1&b=2) and closes the stream. */
    public static void writeParams(OutputStream stream, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        try (OutputStream out = stream) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
