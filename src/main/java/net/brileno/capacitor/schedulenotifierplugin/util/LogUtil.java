/*
 * Logging helpers that write each message to Android logcat and also send it to Sentry at the
 * matching level. The Sentry text is "tag-message", built by getSentryMessage. The Throwable
 * overloads also capture the exception as its own Sentry event.
 */
package net.brileno.capacitor.schedulenotifierplugin.util;

import android.util.Log;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.text.MessageFormat;

import net.brileno.capacitor.schedulenotifierplugin.constants.Constants;

public class LogUtil {

  private LogUtil() {}

  public static void logDebug(String tag, String msg) {
    Log.d(tag, msg);
    // Every call, debug level included, sends a Sentry event as well as a logcat line.
    Sentry.captureMessage(getSentryMessage(tag, msg), SentryLevel.DEBUG);
  }

  public static void logInfo(String tag, String msg) {
    Log.i(tag, msg);
    Sentry.captureMessage(getSentryMessage(tag, msg), SentryLevel.INFO);
  }

  public static void logWarn(String tag, String msg) {
    Log.w(tag, msg);
    Sentry.captureMessage(getSentryMessage(tag, msg), SentryLevel.WARNING);
  }

  public static void logWarn(String tag, String msg, Throwable tr) {
    Log.w(tag, msg, tr);
    // Two Sentry events result: the formatted message first, then the exception.
    Sentry.captureMessage(getSentryMessage(tag, msg), SentryLevel.WARNING);
    Sentry.captureException(tr);
  }

  public static void logError(String tag, String msg) {
    Log.e(tag, msg);
    Sentry.captureMessage(getSentryMessage(tag, msg), SentryLevel.ERROR);
  }

  public static void logError(String tag, String msg, Throwable tr) {
    Log.e(tag, msg, tr);
    Sentry.captureMessage(getSentryMessage(tag, msg), SentryLevel.ERROR);
    Sentry.captureException(tr);
  }

  private static String getSentryMessage(String tag, String msg) {
    return MessageFormat.format(Constants.SENTRY_MSG_FORMAT, tag, msg);
  }
}
