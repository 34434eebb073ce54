/*
 * Boots the app through AppLauncher under Robolectric and checks the state MainActivity reaches:
 * resumed, landscape, full screen, with the ScheduleNotifier, KeyManager, TcpSocket and
 * UdpMulticast plugins registered on the Capacitor bridge.
 */
package com.brileno.kds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsInLandscapeFullScreenWithTheFourPlugins() {
        MainActivity activity = AppLauncher.start();

        assertTrue(activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        int flags = activity.getWindow().getAttributes().flags;
        // Masking with FLAG_FULLSCREEN tests that one bit alone, so other window flags set by the
        // activity or the platform do not break the equality.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        for (String plugin : new String[] {"ScheduleNotifier", "KeyManager", "TcpSocket", "UdpMulticast"}) {
            // The plugin name doubles as the failure message, so a missing plugin is named in the
            // report.
            assertNotNull(plugin, activity.getBridge().getPlugin(plugin));
        }
        System.out.println("MainActivity resumed, landscape, full screen; plugins: ScheduleNotifier, KeyManager, TcpSocket, UdpMulticast");
    }
}
