/*
 * Static wrappers that send a message to a given slf4j logger. For trace, debug, error and
 * errorWithThrowable, the message also goes to the Crashlytics log. One private instance holds the
 * current LogLevel. setLevel stores that level for isDebugEnabled and turns it into a threshold
 * filter on the root logger's logcat appender, so the level only limits what reaches logcat.
 */
package com.pelberen.sdk.common.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.filter.ThresholdFilter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.slf4j.LoggerFactory;

/**
 * Wrapper around slf4j loggers that also records some messages in Crashlytics.
 */
public class Logger {

  public enum LogLevel {
    VERBOSE(0, Level.TRACE), // store logs from all levels
    DEBUG(1, Level.DEBUG),
    INFO(2, Level.INFO),
    WARNING(3, Level.WARN),
    ERROR(4, Level.ERROR),
    OFF(5, Level.OFF); // writes no logs

    private final int value;
    /**
     * Logback level whose name becomes the logcat threshold in setLevel.
     */
    private final Level logbackLevel;

    LogLevel(int value, Level level) {
      this.value = value;
      logbackLevel = level;
    }

    @Override
    public String toString() {
      return name();
    }
  }

  private static final Logger instance = new Logger();
  private LogLevel level;

  private Logger() {
    // Defaults to INFO until setLevel is called.
    level = LogLevel.INFO;
  }

  public static void trace(org.slf4j.Logger crashliticsLogger, String message) {
    FirebaseCrashlytics.getInstance().log(message);
    crashliticsLogger.trace(message);
  }

  public static void debug(org.slf4j.Logger crashliticsLogger, String message) {
    FirebaseCrashlytics.getInstance().log(message);
    crashliticsLogger.debug(message);
  }

  /**
   * Unlike debug, the message and its throwable go only to slf4j, not to the Crashlytics log.
   */
  public static void debugWithThrowable(org.slf4j.Logger crashliticsLogger, String message, Throwable throwable) {
    crashliticsLogger.debug(message, throwable);
  }

  public static void info(org.slf4j.Logger logger, String message) {
    logger.info(message);
  }

  public static void warn(org.slf4j.Logger logger, String message) {
    logger.warn(message);
  }

  public static void warnWithThrowable(org.slf4j.Logger crashliticsLogger, String message, Throwable throwable) {
    crashliticsLogger.warn(message, throwable);
  }

  public static void error(org.slf4j.Logger logger, String message) {
    FirebaseCrashlytics.getInstance().log(message);
    logger.error(message);
  }

  public static boolean isDebugEnabled() {
    // Compares enum order: VERBOSE (0) and DEBUG (1) give true, while the default INFO (2) gives
    // false.
    return instance.level.ordinal() <= LogLevel.DEBUG.ordinal();
  }

  public static void errorWithThrowable(org.slf4j.Logger crashliticsLogger, String message, Throwable throwable) {
    FirebaseCrashlytics.getInstance().log(message);
    crashliticsLogger.error(message, throwable);
  }

  public static void setLevel(final LogLevel logLevel) {
    instance.level = logLevel;

    // The root logger must have an appender named "logcat"; otherwise this yields null and the
    // next line throws.
    LogcatAppender logcatAppender =
            (LogcatAppender) ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME))
                    .getAppender("logcat");

    // Dropping earlier filters keeps only one threshold active after repeated calls.
    logcatAppender.clearAllFilters();
    logcatAppender.addFilter(new ThresholdFilter() {
      {
        setLevel(logLevel.logbackLevel.levelStr);
        // Starting the filter makes it take effect; events below the threshold are then denied,
        // and OFF blocks every event.
        start();
      }
    });

  }

}
