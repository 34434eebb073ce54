package com.brileno.kds;

import androidx.startup.InitializationProvider;

import com.brileno.kds.stubs.AndroidKeyStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does at launch: the manifest's providers first, then MainActivity. */
public final class AppLauncher {

    private AppLauncher() {}

    public static MainActivity start() {
        AndroidKeyStoreProvider.install();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.brileno.kds.androidx-startup");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        return controller.setup().get();
    }
}
