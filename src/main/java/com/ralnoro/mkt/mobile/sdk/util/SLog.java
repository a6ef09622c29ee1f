package com.ralnoro.mkt.mobile.sdk.util;

import android.util.Log;

/**
 * This class provides a simple implementation for logging. The following levels
 * of logging are available:
 * <ol>
 * <li>{@link SLog#ERROR}
 * <li>{@link SLog#WARN}
 * <li>{@link SLog#INFO}
 * <li>{@link SLog#DEBUG}
 * <li>{@link SLog#VERBOSE}
 * <li>{@link SLog#ALL}
 * </ol>
 * Logging is only performed if the corresponding level is set using
 * {@link SLog#setLevel(int)}. For example, calling {@code setLevel(SLog.WARN)}
 * will cause error and warn messages to display but not for any other level.
 *
 */
public class SLog {

  /**
   * Error level.
   */
  public static final int ERROR = 1;

  /**
   * Warning level.
   */
  public static final int WARN = 2;

  /**
   * Info level.
   */
  public static final int INFO = 3;

  /**
   * Debug level.
   */
  public static final int DEBUG = 4;

  /**
   * Verbose level.
   */
  public static final int VERBOSE = 5;

  /**
   * Logs every level.
   */
  public static final int ALL = 6;

  /**
   * No logging.
   */
  public static final int NONE = 0;

  /** used as a prefix for all tags */
  private static final String BASETAG = "SASCollector::";

  /** the current logging level */
  private static int level = ERROR;

  /**
   * Sets the log level. Only prints messages greater than or equal to this
   * level.
   *
   * @param level
   * The integer log level.
   */
  public static void setLevel(int level) {
    // There is no range check. Values above ALL log everything, and values at or below NONE log
    // nothing.
    SLog.level = level;
  }

  /**
   * Returns the current logging level.
   *
   * @return The integer log level.
   */
  public static int getLevel() {
    return level;
  }

  /**
   * Sends a debug <code>message</code>.
   *
   * @param tag
   * A tag identifying the source of a log message.
   * @param message
   * The message to be logged.
   * @param args
   * Optional arguments logged into the message.
   */
  public static void d(String tag, CharSequence message, Object... args) {
    // A message is emitted when its level constant is at or below the current level. With WARN
    // (2), only w and e pass.
    if (level >= DEBUG) {
      // Tags are prefixed, e.g. "PostEventsTask" becomes "SASCollector::PostEventsTask".
      Log.d(BASETAG + tag, format(message, args));
    }
  }

  /**
   * Sends a verbose <code>message</code>.
   *
   * @param tag
   * A tag identifying the source of a log message.
   * @param message
   * The message to be logged.
   * @param args
   * Optional arguments logged into the message.
   */
  public static void v(String tag, CharSequence message, Object... args) {
    if (level >= VERBOSE) {
      Log.v(BASETAG + tag, format(message, args));
    }
  }

  /**
   * Sends an info <code>message</code>.
   *
   * @param tag
   * A tag identifying the source of a log message.
   * @param message
   * The message to be logged.
   * @param args
   * Optional arguments logged into the message.
   */
  public static void i(String tag, CharSequence message, Object... args) {
    if (level >= INFO) {
      Log.i(BASETAG + tag, format(message, args));
    }
  }

  /**
   * Sends a warning <code>message</code>.
   *
   * @param tag
   * A tag identifying the source of a log message.
   * @param message
   * The message to be logged.
   * @param args
   * Optional arguments logged into the message.
   */
  public static void w(String tag, CharSequence message, Object... args) {
    if (level >= WARN) {
      Log.w(BASETAG + tag, format(message, args));
    }
  }

  /**
   * Sends an error <code>message</code>.
   *
   * @param tag
   * A tag identifying the source of a log message.
   * @param message
   * The message to be logged.
   * @param args
   * Optional arguments logged into the message.
   */
  public static void e(String tag, CharSequence message, Object... args) {
    // ERROR is 1, so errors show at every level except NONE.
    if (level >= ERROR) {
      Log.e(BASETAG + tag, format(message, args));
    }
  }

  /**
   * Sends an error <code>message</code> and <code>Throwable</code>.
   *
   * @param tr
   * An exception being logged.
   * @param tag
   * A tag identifying the source of a log message.
   * @param message
   * The message to be logged.
   * @param args
   * Optional arguments logged into the message.
   */
  public static void e(Throwable tr, String tag, CharSequence message, Object... args) {
    if (level >= ERROR) {
      // Log.e adds the throwable's stack trace after the message.
      Log.e(BASETAG + tag, format(message, args), tr);
    }
  }

  /**
   * Helper method formats the template argument as required.
   */
  private static String format(CharSequence template, Object... args) {
    // Without args the template is not passed to String.format, so text such as "100%" prints
    // literally.
    if (args == null || args.length <= 0) {
      return template.toString();
    }
    try {
      return String.format(template.toString(), args);
    } catch (Exception e) {
      // A template that doesn't match its args, e.g. "%d" with a String, is logged raw with a
      // marker instead of throwing from the logging call.
      return new StringBuilder().append("(format error) ").append(template).toString();
    }
  }

}
