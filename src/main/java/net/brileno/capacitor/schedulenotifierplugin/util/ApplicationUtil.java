/*
 * Reads the app's own version code from PackageManager. If the package lookup fails, it logs to
 * logcat and Sentry and returns an empty Optional.
 */
package net.brileno.capacitor.schedulenotifierplugin.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import io.sentry.Sentry;

import java.util.Optional;

public class ApplicationUtil {

  private ApplicationUtil() {}

  private static final String TAG = "AndroidUpdateManager";

  public static Optional<Integer> getVersionCode(Context context) {
    try {
      // Flag 0 asks for no extra package details; only the int versionCode field is read.
      return Optional.of(
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, "Error while checking current version code", e);
      Sentry.captureException(e);
      return Optional.empty();
    }
  }
}
