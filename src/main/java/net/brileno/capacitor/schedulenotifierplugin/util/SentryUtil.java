/*
 * Starts the Sentry Android SDK with the given DSN, first rejecting a null or blank DSN with
 * IllegalArgumentException.
 */
package net.brileno.capacitor.schedulenotifierplugin.util;

import android.content.Context;

import io.sentry.android.core.SentryAndroid;

public class SentryUtil {

  private SentryUtil() {}

  public static void initializeSentry(String sentryDsn, Context context) {
    CommonUtil.validateNotBlank(sentryDsn, () -> "sentryDsn is null");
    SentryAndroid.init(
        context,
        sentryAndroidOptions -> {
          // Only the DSN is set here; every other option keeps the SDK default.
          sentryAndroidOptions.setDsn(sentryDsn);
        });
  }
}
