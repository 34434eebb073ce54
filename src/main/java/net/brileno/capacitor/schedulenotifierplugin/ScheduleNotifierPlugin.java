/*
 * Exposes the "ScheduleNotifier" Capacitor plugin to JavaScript with four calls: Sentry
 * initialisation, registering and unregistering named schedules, and starting an app-update check.
 * Each call resolves with a status/message payload, SUCCESS or FAIL with the exception message,
 * and never rejects. Results that arrive later are pushed as events through notifyListeners:
 * "scheduledNotificationEvent" carrying the schedule name, and "appUpdateStatusEvent" from
 * AndroidUpdateManager. The class also holds the update-priority thresholds that
 * AndroidUpdateManager reads.
 */
package net.brileno.capacitor.schedulenotifierplugin;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import net.brileno.capacitor.schedulenotifierplugin.dto.ScheduleRequest;
import net.brileno.capacitor.schedulenotifierplugin.util.LogUtil;
import net.brileno.capacitor.schedulenotifierplugin.util.ScheduleRequestUtil;
import net.brileno.capacitor.schedulenotifierplugin.util.SentryUtil;

@CapacitorPlugin(name = "ScheduleNotifier")
public class ScheduleNotifierPlugin extends Plugin {
    private static final String TAG = ScheduleNotifierPlugin.class.getSimpleName();

    /**
     * AndroidUpdateManager runs a flexible update for priorities 2 and 3 and an immediate update
     * for 4 and above, each only when Play allows that update type.
     */
    public static final int UPDATE_PRIORITY_MEDIUM = 2;
    public static final int UPDATE_PRIORITY_HIGH = 4;

    @Override
    public void load() {
        super.load();
    }

    private final ScheduleNotifier scheduleNotifier;
    final AndroidUpdateManager updateManager;

    /**
     * Builds its own collaborators. The two-argument constructor below lets them be supplied from
     * outside instead.
     */
    public ScheduleNotifierPlugin() {
        scheduleNotifier = new ScheduleNotifier();
        updateManager = new AndroidUpdateManager();
    }

    public ScheduleNotifierPlugin(
            ScheduleNotifier scheduleNotifier,
            AndroidUpdateManager androidUpdateManager) {
        this.scheduleNotifier = scheduleNotifier;
        this.updateManager = androidUpdateManager;
    }

    @PluginMethod
    public void initializePlugin(PluginCall call) {
        LogUtil.logInfo(TAG, "call received to initialize plugin");

        JSObject payload = new JSObject();

        try {
            // Falls back to a fixed default DSN when the call carries no sentryDsn.
            String sentryDsn = call.getString("sentryDsn", "https://SENTRY_PUBLIC_KEY@o0.ingest.sentry.io/0");
            Context context = getContext();
            SentryUtil.initializeSentry(sentryDsn, context);

            payload.put("status", "SUCCESS");
            // A null message is still put, so JavaScript sees both keys on success as well as on
            // failure.
            payload.put("message", null);
            LogUtil.logInfo(TAG, "Plugin initialized");
        } catch (Exception exception) {
            LogUtil.logError(TAG, "exception while initializing plugin", exception);
            payload.put("status", "FAIL");
            payload.put("message", exception.getMessage());
        }

        // Always resolves, even after an exception; failure is signalled only through status FAIL
        // in the payload.
        call.resolve(payload);
    }

    @PluginMethod
    public void registerScheduleNotifier(PluginCall call) {
        LogUtil.logInfo(TAG, "call received to register notification schedule");

        JSObject payload = new JSObject();

        try {
            // Invalid input throws here and is reported as FAIL, so nothing is enqueued.
            ScheduleRequest scheduleRequest = ScheduleRequestUtil.validateAndBuildScheduleRequest(call);
            // SUCCESS below means only that the work was enqueued. Each later firing arrives
            // separately as a scheduledNotificationEvent through sendScheduleNotification.
            scheduleNotifier.scheduleNotification(
                    scheduleRequest, getActivity(), this::sendScheduleNotification);

            payload.put("status", "SUCCESS");
            payload.put("message", null);
            LogUtil.logInfo(TAG, "notification schedule registered for: " + scheduleRequest);
        } catch (Exception exception) {
            LogUtil.logError(TAG, "exception while notification schedule registration", exception);
            payload.put("status", "FAIL");
            payload.put("message", exception.getMessage());
        }

        call.resolve(payload);
    }

    @PluginMethod
    public void unregisterScheduleNotifier(PluginCall call) {
        LogUtil.logInfo(TAG, "call received to unregister notification schedule");

        JSObject payload = new JSObject();

        try {
            // The name is upper-cased before cancelling, so it matches only work enqueued under
            // the upper-case form. A missing name fails on toUpperCase and is reported as FAIL.
            String name = call.getString("name").toUpperCase();
            Context context = getContext();

            scheduleNotifier.removeSchedule(name, context);

            payload.put("status", "SUCCESS");
            payload.put("message", null);
            LogUtil.logInfo(TAG, "notification schedule unregistered for: " + name);
        } catch (Exception exception) {
            LogUtil.logError(TAG, "exception while notification schedule unregistering", exception);
            payload.put("status", "FAIL");
            payload.put("message", exception.getMessage());
        }

        call.resolve(payload);
    }

    @PluginMethod
    public void checkForAppUpdates(PluginCall call) {
        LogUtil.logInfo(TAG, "call received to invoke app update flow");

        JSObject payload = new JSObject();

        try {
            AppCompatActivity activity = getActivity();
            // SUCCESS here means only that the lookup was started; the actual outcome comes later
            // as appUpdateStatusEvent events.
            updateManager.checkAndTriggerUpdateFlow(activity, this::sendNotification);

            payload.put("status", "SUCCESS");
            payload.put("message", null);
            LogUtil.logInfo(TAG, "app update flow started");
        } catch (Exception exception) {
            LogUtil.logError(TAG, "exception while invoking app update flow", exception);
            payload.put("status", "FAIL");
            payload.put("message", exception.getMessage());
        }

        call.resolve(payload);
    }

    private void sendScheduleNotification(String scheduledNotificationName) {
        JSObject eventData = new JSObject();
        eventData.put("name", scheduledNotificationName);
        sendNotification("scheduledNotificationEvent", eventData);
    }

    /**
     * All events from this plugin pass through here, so each one is logged by name before
     * listeners are notified.
     */
    private void sendNotification(String eventName, JSObject eventData) {
        LogUtil.logInfo(TAG, "sending notification for event: " + eventName);
        notifyListeners(eventName, eventData);
    }
}
