/*
 * WorkManager job that runs the required-type update check through UpdateChecker.checkForRequired.
 * It reads static fields that the caller must set beforehand, because WorkManager creates the
 * worker itself.
 */
package com.pelranix.autoupdate_library;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Execute Update Worker
 */
public class CheckUpdateWorker extends Worker {
    public static Runnable runnable;
    public static int CURRENT_VERSION_CODE;

    /**
     * constructor
     *
     * @param context      Code context.
     * @param workerParams WorkerParameters.
     */
    public CheckUpdateWorker(final Context context, final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // The context is null when Constants.CONTEXT is unset or its Context was collected;
        // success is returned whatever the check finds.
        UpdateChecker.checkForRequired(Constants.CONTEXT != null ? Constants.CONTEXT.get() : null, runnable, CURRENT_VERSION_CODE);
        return ListenableWorker.Result.success();
    }
}
