/*
 * Asks Google Play whether a newer app version exists and, when one does, starts an in-app update,
 * reporting each stage through the notifyListeners callback as an "appUpdateStatusEvent" payload
 * carrying status and message. checkAndTriggerUpdateFlow fetches update info asynchronously. A
 * failed lookup sends FAIL. A successful one goes to onGetUpdateInfoSuccess, which either reports
 * SUCCESS or hands off to startUpdateFlow to choose immediate or flexible by priority.
 * submitAppUpdateView launches the chosen flow, sends SUBMITTED at once, and the update task's
 * listeners later send the outcome. No state is kept between calls, and each check creates its own
 * AppUpdateManager.
 */
package net.brileno.capacitor.schedulenotifierplugin;

import static net.brileno.capacitor.schedulenotifierplugin.ScheduleNotifierPlugin.UPDATE_PRIORITY_HIGH;
import static net.brileno.capacitor.schedulenotifierplugin.ScheduleNotifierPlugin.UPDATE_PRIORITY_MEDIUM;

import android.app.Activity;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.function.BiConsumer;

import net.brileno.capacitor.schedulenotifierplugin.util.ApplicationUtil;
import net.brileno.capacitor.schedulenotifierplugin.util.LogUtil;

public class AndroidUpdateManager {
    private static final String TAG = AndroidUpdateManager.class.getSimpleName();

    /**
     * Returns as soon as the lookup is queued, and every result arrives later through
     * notifyListeners. The activity is used both to create the manager and to host the update
     * screens.
     */
    void checkAndTriggerUpdateFlow(
            Activity activity,
            BiConsumer<String, JSObject> notifyListeners) {

        // Only logs, and only when ApplicationUtil yields a version code; nothing below depends on
        // it.
        ApplicationUtil.getVersionCode(activity).ifPresent(versionCode -> Log.i(TAG, "current version code: " + versionCode));

        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // The lookup is asynchronous, so these listeners are the only path to any event: a failure
        // ends in FAIL, and a success goes on to the availability check.
        appUpdateInfoTask
                .addOnFailureListener(exception -> onGetUpdateInfoFailure(exception, notifyListeners))
                .addOnSuccessListener(appUpdateInfo -> onGetUpdateInfoSuccess(
                        appUpdateManager, appUpdateInfo, activity, notifyListeners));
    }

    private void onGetUpdateInfoFailure(
            Exception exception,
            BiConsumer<String, JSObject> notifyListeners) {

        LogUtil.logError(TAG, "Get update info task failed", exception);
        JSObject eventData = getNotificationPayload("FAIL", "get update info failed");
        notifyListeners.accept("appUpdateStatusEvent", eventData);
    }

    private void onGetUpdateInfoSuccess(
            AppUpdateManager appUpdateManager,
            AppUpdateInfo appUpdateInfo,
            Activity activity,
            BiConsumer<String, JSObject> notifyListeners) {

        logUpdateAvailability(appUpdateInfo);

        // Every other availability value, including UNKNOWN and
        // DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, is reported as SUCCESS with "No update
        // available".
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            // An update is available. Request it.
            startUpdateFlow(appUpdateManager, appUpdateInfo, activity, notifyListeners);
        } else {
            LogUtil.logInfo(TAG, "No update available");
            JSObject eventData = getNotificationPayload("SUCCESS", "No update available");
            notifyListeners.accept("appUpdateStatusEvent", eventData);
        }
    }

    private void startUpdateFlow(
            AppUpdateManager appUpdateManager,
            AppUpdateInfo appUpdateInfo,
            Activity activity,
            BiConsumer<String, JSObject> notifyListeners) {

        int updatePriority = appUpdateInfo.updatePriority();

        LogUtil.logInfo(TAG, "available version code: " + appUpdateInfo.availableVersionCode());
        LogUtil.logInfo(TAG, "update priority: " + updatePriority);

        // Thresholds come from ScheduleNotifierPlugin (HIGH 4, MEDIUM 2), and each branch also
        // needs Play to allow that update type. For example, priority 5 with IMMEDIATE disallowed
        // but FLEXIBLE allowed falls through to the flexible flow, and priority 1 always reaches
        // the last branch.
        if (updatePriority >= UPDATE_PRIORITY_HIGH
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            LogUtil.logInfo(TAG, "Triggering immediate update flow");
            submitAppUpdateView(
                    appUpdateManager, appUpdateInfo, activity, AppUpdateType.IMMEDIATE, notifyListeners);
        } else if (updatePriority >= UPDATE_PRIORITY_MEDIUM
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            LogUtil.logInfo(TAG, "Triggering flexible update flow");
            submitAppUpdateView(
                    appUpdateManager, appUpdateInfo, activity, AppUpdateType.FLEXIBLE, notifyListeners);
        } else {
            LogUtil.logInfo(TAG, "Not triggering any update flows");
            JSObject eventData = getNotificationPayload("SUCCESS", "Not triggering any update flows");
            notifyListeners.accept("appUpdateStatusEvent", eventData);
        }
    }

    /**
     * Starts the update screen for the given AppUpdateType. The returned task completes with an
     * activity result code, which setListenersForUpdateTask turns into the final event.
     */
    private void submitAppUpdateView(
            AppUpdateManager appUpdateManager,
            AppUpdateInfo appUpdateInfo,
            Activity activity,
            int appUpdateType,
            BiConsumer<String, JSObject> notifyListeners) {

        AppUpdateOptions appUpdateOptions = AppUpdateOptions.newBuilder(appUpdateType).build();
        Task<Integer> appUpdateStatusTask =
                appUpdateManager.startUpdateFlow(appUpdateInfo, activity, appUpdateOptions);

        setListenersForUpdateTask(appUpdateStatusTask, notifyListeners);

        // Sent as soon as the flow starts, before the user responds. The final CANCELLED, SUCCESS
        // or FAIL event follows from the task's listeners.
        JSObject eventData = getNotificationPayload("SUBMITTED", "App update submitted");
        notifyListeners.accept("appUpdateStatusEvent", eventData);
    }

    /**
     * Turns the availability int into a readable name for the log only. Values outside the four
     * known constants print as "INVALID VALUE".
     */
    private void logUpdateAvailability(AppUpdateInfo appUpdateInfo) {
        String updateAvailability;
        switch (appUpdateInfo.updateAvailability()) {
            case UpdateAvailability.UNKNOWN:
                updateAvailability = "UNKNOWN";
                break;
            case UpdateAvailability.UPDATE_AVAILABLE:
                updateAvailability = "UPDATE_AVAILABLE";
                break;
            case UpdateAvailability.UPDATE_NOT_AVAILABLE:
                updateAvailability = "UPDATE_NOT_AVAILABLE";
                break;
            case UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS:
                updateAvailability = "DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS";
                break;
            default:
                updateAvailability = "INVALID VALUE";
        }

        Log.i(TAG, "update availability: " + updateAvailability);
    }

    private void setListenersForUpdateTask(
            Task<Integer> appUpdateStatusTask,
            BiConsumer<String, JSObject> notifyListeners) {

        // A failed update task is sent as FAIL. Result codes other than OK and CANCELED are sent
        // as FAIL with the code.
        appUpdateStatusTask.addOnFailureListener(exception -> {
            LogUtil.logError(TAG, "App update task failed", exception);
            JSObject eventData = getNotificationPayload("FAIL", "Update failed");
            notifyListeners.accept("appUpdateStatusEvent", eventData);
        });
        // The success value is an activity result code: RESULT_CANCELED is 0 and RESULT_OK is -1.
        // Any other code, for example 1, is sent as FAIL with "Update status unknown: 1".
        appUpdateStatusTask.addOnSuccessListener(appUpdateStatus -> {
            if (appUpdateStatus == Activity.RESULT_CANCELED) {
                LogUtil.logInfo(TAG, "App update cancelled");
                JSObject eventData = getNotificationPayload("CANCELLED", "Update cancelled");
                notifyListeners.accept("appUpdateStatusEvent", eventData);
            } else if (appUpdateStatus == Activity.RESULT_OK) {
                LogUtil.logInfo(TAG, "App update success");
                JSObject eventData = getNotificationPayload("SUCCESS", "Update success");
                notifyListeners.accept("appUpdateStatusEvent", eventData);
            } else {
                LogUtil.logInfo(TAG, "Unknown app update status: " + appUpdateStatus);
                JSObject eventData = getNotificationPayload("FAIL", "Update status unknown: " + appUpdateStatus);
                notifyListeners.accept("appUpdateStatusEvent", eventData);
            }
        });
    }

    /**
     * Every event in this class uses this same two-key shape, so listeners can always read both
     * status and message.
     */
    private JSObject getNotificationPayload(String status, String message) {
        JSObject notificationPayload = new JSObject();
        notificationPayload.put("status", status);
        notificationPayload.put("message", message);
        return notificationPayload;
    }
}
