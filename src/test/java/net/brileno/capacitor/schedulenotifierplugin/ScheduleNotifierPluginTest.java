/*
 * Drives the ScheduleNotifier plugin through WebLayer as the web layer would, on a freshly
 * launched app in each test. Schedules are registered with a one-minute interval, the paused
 * Robolectric clock is pushed past it with passTime, and then the scheduledNotificationEvent
 * listener's messages are counted. Validation, Sentry set-up and the Play in-app update flow are
 * checked through the plugin's answers; the update flow is also checked by calling
 * AndroidUpdateManager directly against a FakeAppUpdateManager.
 */
package net.brileno.capacitor.schedulenotifierplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brileno.kds.AppLauncher;
import com.brileno.kds.MainActivity;
import com.brileno.kds.WebLayer;
import com.brileno.kds.stubs.ShadowAppUpdateManagerFactory;
import com.getcapacitor.JSObject;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import io.sentry.Sentry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleNotifierPluginTest {

    /**
     * Seventy seconds is one one-minute interval plus ten seconds of slack, so each passTime step
     * covers exactly one firing of a periodic schedule: at 60 s in the first step and at 120 s in
     * the second.
     */
    private static final Duration PAST_INTERVAL = Duration.ofSeconds(70);

    private MainActivity activity;
    private WebLayer web;

    @Before
    public void startApp() {
        activity = AppLauncher.start();
        web = new WebLayer(activity);
    }

    private JSObject call(String methodName, JSObject options) {
        return web.call("ScheduleNotifier", methodName, options).getJSObject("data");
    }

    /**
     * A valid one-minute schedule; the validation test starts from it and spoils one key at a
     * time.
     */
    private static JSObject schedule(String name, String scheduleType) {
        return new JSObject().put("name", name).put("scheduleType", scheduleType)
                .put("interval", 1).put("intervalUnit", "MINUTES");
    }

    private static void assertResult(String status, String message, JSObject result) {
        // Passing null as the message expects the result to carry no message, as the SUCCESS
        // answers here do.
        assertEquals(status, result.getString("status"));
        assertEquals(message, result.getString("message"));
    }

    @Test
    public void initializePluginStartsSentryWithTheGivenDsn() {
        // A closed port on this machine: nothing Sentry sends leaves it.
        String dsn = "http://key@127.0.0.1:9/1";
        assertResult("SUCCESS", null, call("initializePlugin", new JSObject().put("sentryDsn", dsn)));
        assertEquals(dsn, Sentry.getCurrentHub().getOptions().getDsn());

        assertResult("FAIL", "sentryDsn is null", call("initializePlugin", new JSObject().put("sentryDsn", " ")));
    }

    @Test
    public void periodicScheduleFiresEveryInterval() {
        // The listener is added before registering so that no event can be missed; its callbackId
        // tags every event.
        String events = web.addListener("ScheduleNotifier", "scheduledNotificationEvent");

        assertResult("SUCCESS", null, call("registerScheduleNotifier", schedule("stock", "PERIODIC")));
        assertEquals(0, web.messages(events).size());
        web.passTime(PAST_INTERVAL);
        // The name was registered as stock and comes back as STOCK, so the plugin upper-cases it.
        assertEquals("STOCK", web.await(events, 1).get(0).getJSObject("data").getString("name"));
        web.passTime(PAST_INTERVAL);
        assertEquals(2, web.await(events, 2).size());
    }

    @Test
    public void onceScheduleFiresOnce() {
        String events = web.addListener("ScheduleNotifier", "scheduledNotificationEvent");

        assertResult("SUCCESS", null, call("registerScheduleNotifier", schedule("orders", "ONCE")));
        web.passTime(PAST_INTERVAL);
        assertEquals("ORDERS", web.await(events, 1).get(0).getJSObject("data").getString("name"));
        web.passTime(PAST_INTERVAL);
        // messages reads without waiting, so checking for an absent second event does not wait out
        // the 10-second timeout.
        assertEquals(1, web.messages(events).size());
    }

    @Test
    public void unregisteredScheduleSendsNoEvent() {
        String events = web.addListener("ScheduleNotifier", "scheduledNotificationEvent");
        // Registered as STOCK and removed as stock: the test expects the name to match whatever
        // its case.
        call("registerScheduleNotifier", schedule("STOCK", "PERIODIC"));

        assertResult("SUCCESS", null, call("unregisterScheduleNotifier", new JSObject().put("name", "stock")));
        web.passTime(PAST_INTERVAL);
        assertEquals(0, web.messages(events).size());

        assertEquals("FAIL", call("unregisterScheduleNotifier", new JSObject()).getString("status"));
    }

    @Test
    public void invalidSchedulesAreRefusedWithTheirReason() {
        // Each row gives the key to spoil, its new value (null: the key is left out) and the
        // expected reason.
        String[][] cases = {
            {"name", null, "name is null"},
            {"name", " ", "name is null"},
            {"scheduleType", "", "scheduleType is null"},
            {"scheduleType", "DAILY", "scheduleType value is invalid; valid values are: [ONCE, PERIODIC]"},
            {"interval", null, "interval is null"},
            {"interval", "0", "interval has to be a positive integer"},
            {"intervalUnit", null, "intervalUnit is null"},
            {"intervalUnit", "WEEKS", "intervalUnit value is invalid; valid values are: [SECONDS, MINUTES, HOURS]"},
        };
        for (String[] invalid : cases) {
            JSObject options = schedule("stock", "ONCE");
            options.remove(invalid[0]);
            // interval goes back as a number parsed from the row and the other keys as strings; a
            // null value leaves the key removed.
            if ("interval".equals(invalid[0]) && invalid[1] != null) {
                options.put("interval", Integer.parseInt(invalid[1]));
            } else if (invalid[1] != null) {
                options.put(invalid[0], invalid[1]);
            }
            assertResult("FAIL", invalid[2], call("registerScheduleNotifier", options));
        }
    }

    @Test
    public void checkForAppUpdatesStartsAnImmediateUpdate() {
        // The shadowed factory hands out a FakeAppUpdateManager; the test expects the plugin to
        // get this same instance, so these settings steer the plugin.
        FakeAppUpdateManager play = (FakeAppUpdateManager) AppUpdateManagerFactory.create(activity);
        play.setUpdateAvailable(227);
        play.setUpdatePriority(4);
        String events = web.addListener("ScheduleNotifier", "appUpdateStatusEvent");

        assertResult("SUCCESS", null, call("checkForAppUpdates", new JSObject()));
        // An immediate update is expected to report two events in order: submitted, then success.
        List<JSObject> updates = web.await(events, 2);
        assertResult("SUBMITTED", "App update submitted", updates.get(0).getJSObject("data"));
        assertResult("SUCCESS", "Update success", updates.get(1).getJSObject("data"));
        assertTrue(play.isImmediateFlowVisible());
    }

    @Test
    public void updateFlowFollowsPriorityAndAllowedType() {
        Object[][] cases = {
            // priority, allowed type (null: none offered), first status, first message, flow
            {5, AppUpdateType.IMMEDIATE, "SUBMITTED", "App update submitted", AppUpdateType.IMMEDIATE},
            {4, AppUpdateType.FLEXIBLE, "SUBMITTED", "App update submitted", AppUpdateType.FLEXIBLE},
            {2, AppUpdateType.FLEXIBLE, "SUBMITTED", "App update submitted", AppUpdateType.FLEXIBLE},
            {3, AppUpdateType.IMMEDIATE, "SUCCESS", "Not triggering any update flows", null},
            {1, AppUpdateType.FLEXIBLE, "SUCCESS", "Not triggering any update flows", null},
            {5, null, "SUCCESS", "No update available", null},
        };
        // Read as rules, the table expects a flexible flow at priorities 2 and 4 but not 1, and an
        // immediate one at 5 but not 3. Priority 3 with only IMMEDIATE allowed, for instance,
        // gives Not triggering any update flows and shows neither flow.
        for (Object[] update : cases) {
            // Resetting the factory gives each case a new fake manager, so no update set by an
            // earlier case carries over.
            ShadowAppUpdateManagerFactory.reset();
            FakeAppUpdateManager play = (FakeAppUpdateManager) AppUpdateManagerFactory.create(activity);
            if (update[1] != null) {
                play.setUpdateAvailable(227, (Integer) update[1]);
            }
            play.setUpdatePriority((Integer) update[0]);
            List<JSObject> events = new ArrayList<>();

            // Called directly rather than through the bridge, with a listener that keeps each
            // event's data in order; idling the main looper then runs anything posted to it before
            // the checks.
            new AndroidUpdateManager().checkAndTriggerUpdateFlow(activity, (name, data) -> events.add(data));
            shadowOf(Looper.getMainLooper()).idle();

            assertResult((String) update[2], (String) update[3], events.get(0));
            // A null expected flow makes both booleans false, so neither the immediate flow nor
            // the flexible confirmation dialog may show.
            assertEquals(Objects.equals(update[4], AppUpdateType.IMMEDIATE), play.isImmediateFlowVisible());
            assertEquals(Objects.equals(update[4], AppUpdateType.FLEXIBLE), play.isConfirmationDialogVisible());
        }
    }
}
