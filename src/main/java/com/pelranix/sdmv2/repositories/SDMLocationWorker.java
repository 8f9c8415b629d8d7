/*
 * Background task that asks Connectivity to check the network, using the screen held in
 * Repository._Activity and a callback that creates an ADGLocation; it returns success whatever
 * that check finds.
 */
package com.pelranix.sdmv2.repositories;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelranix.sdmv2.repositories.location.ADGLocation;
import com.pelranix.sdmv2.utils.internet.Connectivity;

public class SDMLocationWorker extends Worker {

    public SDMLocationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        Connectivity.isNetworkAvailable(Repository._Activity.get(), false, true, () -> new ADGLocation(getApplicationContext()));
        return Result.success();
    }

}
