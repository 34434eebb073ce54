/*
 * Runs each named schedule as a one-time WorkManager job and tells the caller, by schedule name,
 * when that job succeeds. scheduleNotification enqueues unique work under the schedule's name,
 * then observes that request's WorkInfo on the main thread for as long as the activity lives.
 * sendNotification fires the callback on SUCCEEDED and, for PERIODIC schedules, re-enters
 * scheduleNotification, so repetition is a chain of one-time requests rather than periodic work.
 * removeSchedule cancels by the same unique name.
 */
package net.brileno.capacitor.schedulenotifierplugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.Objects;
import java.util.function.Consumer;

import net.brileno.capacitor.schedulenotifierplugin.dto.ScheduleRequest;
import net.brileno.capacitor.schedulenotifierplugin.dto.ScheduleType;
import net.brileno.capacitor.schedulenotifierplugin.util.WorkManagerUtil;

public class ScheduleNotifier {
    public static final String TAG = ScheduleNotifier.class.getSimpleName();

    public void scheduleNotification(
            ScheduleRequest scheduleRequest,
            AppCompatActivity activity,
            Consumer<String> notifyListeners) {

        Log.i("Scheduling notification: ", scheduleRequest.toString());

        OneTimeWorkRequest workRequest = WorkManagerUtil.getWorkRequest(scheduleRequest);

        WorkManager workManager = WorkManager.getInstance(activity);
        // REPLACE cancels any pending request registered under the same name. The earlier observer
        // then sees CANCELLED rather than SUCCEEDED, so it never calls back or reschedules.
        workManager.enqueueUniqueWork(
                scheduleRequest.getName(), ExistingWorkPolicy.REPLACE, workRequest);

        // LiveData.observe must run on the main thread, so posting lets this method be called from
        // any thread, including from inside the observer when rescheduling. Because the observer
        // is bound to the activity's lifecycle, it is removed when the activity is destroyed, and
        // the periodic chain stops being extended from this observer.
        new Handler(Looper.getMainLooper()).post(() -> workManager
                .getWorkInfoByIdLiveData(workRequest.getId())
                .observe(activity, workInfo ->
                        sendNotification(
                                scheduleRequest,
                                notifyListeners,
                                workInfo,
                                () -> scheduleNotification(scheduleRequest, activity, notifyListeners)
                        ))
        );
    }

    public void removeSchedule(String scheduleName, Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.cancelUniqueWork(scheduleName);
    }

    /**
     * Only SUCCEEDED acts. Queued, running, failed and cancelled states are ignored silently, and
     * a null WorkInfo is only logged. The runnable is the caller's reschedule action and runs
     * after the listener has been notified.
     */
    public static void sendNotification(
            ScheduleRequest scheduleRequest,
            Consumer<String> notifyListeners,
            WorkInfo workInfo,
            Runnable runnable) {

        if (workInfo != null) {
            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                Log.i(TAG, "sending notification for: " + scheduleRequest.getName());
                notifyListeners.accept(scheduleRequest.getName());

                // Objects.equals treats a null schedule type as non-periodic, so such a schedule
                // fires once.
                if (Objects.equals(scheduleRequest.getScheduleType(), ScheduleType.PERIODIC)) {
                    Log.i(TAG, "scheduling next for schedule getName: " + scheduleRequest.getName());
                    runnable.run();
                }
            }
        } else {
            Log.d(TAG, "work info is null: " + scheduleRequest.getName());
        }
    }
}
