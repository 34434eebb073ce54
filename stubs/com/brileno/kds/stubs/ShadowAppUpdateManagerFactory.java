/*
 * Stand-in for the Play Store's in-app updates, a host these machines lack: a Robolectric shadow
 * of AppUpdateManagerFactory.create that hands out Play's own FakeAppUpdateManager, one per test.
 * It offers no update until a test's own call on that manager sets one.
 */
package com.brileno.kds.stubs;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(AppUpdateManagerFactory.class)
public class ShadowAppUpdateManagerFactory {

    private static FakeAppUpdateManager appUpdateManager;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        if (appUpdateManager == null) {
            appUpdateManager = new FakeAppUpdateManager(context);
        }
        return appUpdateManager;
    }

    @Resetter
    public static void reset() {
        appUpdateManager = null;
    }
}
