/*
 * A WorkManager worker whose doWork only writes a debug log line and reports success; it keeps the
 * constructor's Context in a public field.
 */
package com.rentaVel.customLauncher.data.firebase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.AppLog;

public class FirebaseWorker extends Worker {
	public Context context;

	public FirebaseWorker(
			@NonNull Context context,
			@NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		this.context = context;
	}

	@NonNull
	@Override
	public Result doWork() {
        AppLog.debug("Performing long running task in scheduled job");
		// Indicate whether the work finished successfully with the Result
		return Result.success();
	}
}
