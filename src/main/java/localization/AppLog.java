package localization;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The localization library's log: printf-style messages at the levels of android.util.Log,
 * written when they reach logLevel. With the console on they also go to standard output (unit
 * tests). A Throwable as the last argument is logged with its stack trace when printError is set.
 */
public final class AppLog {

    private static final String TAG = "Sydalio";

    public static int logLevel = Log.WARN;
    public static boolean printError = false;
    private static boolean console = false;

    private AppLog() {}

    /** Back to the defaults: warnings and errors only, no console. */
    public static void init() {
        logLevel = Log.WARN;
        console = false;
    }

    public static void setupConsole(Context context, boolean enabled) {
        console = enabled;
    }

    /** A debuggable app logs from DEBUG up. */
    public static void attach(Context context) {
        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            logLevel = Math.min(logLevel, Log.DEBUG);
        }
    }

    /**
     * A level by name ("verbose", "debug", "info", "warn", "error", "assert", "none") or by its
     * number; anything else leaves the level as it is.
     */
    public static void setLogLevel(String level) {
        if (level == null) {
            return;
        }
        switch (level.trim().toLowerCase(Locale.ROOT)) {
            case "verbose": logLevel = Log.VERBOSE; return;
            case "debug": logLevel = Log.DEBUG; return;
            case "info": logLevel = Log.INFO; return;
            case "warn": case "warning": logLevel = Log.WARN; return;
            case "error": logLevel = Log.ERROR; return;
            case "assert": logLevel = Log.ASSERT; return;
            case "none": case "off": logLevel = Log.ASSERT + 1; return;
            default:
                try {
                    logLevel = Integer.parseInt(level.trim());
                } catch (NumberFormatException ignored) {
                    // An unknown name keeps the current level.
                }
        }
    }

    public static void verbose(String format, Object... args) {
        write(Log.VERBOSE, format, args);
    }

    public static void debug(String format, Object... args) {
        write(Log.DEBUG, format, args);
    }

    public static void log(String message) {
        write(Log.DEBUG, message);
    }

    public static void info(String format, Object... args) {
        write(Log.INFO, format, args);
    }

    public static void warn(String format, Object... args) {
        write(Log.WARN, format, args);
    }

    public static void error(String format, Object... args) {
        write(Log.ERROR, format, args);
    }

    public static void assertion(String format, Object... args) {
        write(Log.ASSERT, format, args);
    }

    private static void write(int level, String format, Object... args) {
        if (level < logLevel) {
            return;
        }
        String message = format(format, args);
        if (printError && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            message = message + '\n' + Log.getStackTraceString((Throwable) args[args.length - 1]);
        }
        Log.println(level, TAG, message);
        if (console) {
            System.out.println(TAG + ": " + message);
        }
    }

    /** The text itself when there are no arguments or they don't fit it. */
    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
