/*
 * Builds, without enqueueing, a one-time WorkManager request that runs NoOpWorker after a delay
 * equal to the request's interval; for example, 15 MINUTES gives a run about fifteen minutes after
 * enqueueing. The schedule type is not read here.
 */
package net.brileno.capacitor.schedulenotifierplugin.util;

import androidx.work.OneTimeWorkRequest;

import net.brileno.capacitor.schedulenotifierplugin.dto.ScheduleRequest;
import net.brileno.capacitor.schedulenotifierplugin.worker.NoOpWorker;

public class WorkManagerUtil {

  private WorkManagerUtil() {}

  public static OneTimeWorkRequest getWorkRequest(ScheduleRequest scheduleRequest) {
    return new OneTimeWorkRequest.Builder(NoOpWorker.class)
        .setInitialDelay(scheduleRequest.getInterval(), scheduleRequest.getIntervalUnit())
        .build();
  }
}
