/*
 * WorkManager worker whose doWork does no work and reports success, so a request for it completes
 * as soon as its initial delay ends.
 */
package net.brileno.capacitor.schedulenotifierplugin.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class NoOpWorker extends Worker {

  public NoOpWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @NonNull
  @Override
  public Result doWork() {
    return Result.success();
  }
}
