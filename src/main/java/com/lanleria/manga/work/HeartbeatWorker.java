/*
 * Sends the device descriptor to the API heartbeat endpoint while a session is logged in. It runs
 * either on a fifteen-minute periodic schedule or as a single immediate ping, both needing a
 * connected network. schedule and cancel share one unique name, so cancel stops only the periodic
 * job, not pings from pingNow.
 */
package com.lanleria.manga.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lanleria.manga.data.DeviceUtil;
import com.lanleria.manga.data.SessionManager;
import com.lanleria.manga.data.api.ApiClient;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Periodic background ping: while logged in, sends the device descriptor
 * as a heartbeat to the API.
 */
public class HeartbeatWorker extends Worker {

    private static final String UNIQUE = "nex-heartbeat";

    public HeartbeatWorker(@NonNull Context ctx, @NonNull WorkerParameters p) { super(ctx, p); }

    @NonNull
    @Override
    public Result doWork() {
        Context ctx = getApplicationContext();
        // Logged out, nothing is sent and success is reported, so no retry is scheduled.
        if (!SessionManager.get(ctx).isLoggedIn()) return Result.success();
        try {
            Map<String, Object> body = DeviceUtil.descriptor(ctx);
            // The response status is not inspected: an HTTP error still counts as success, and
            // only an exception from building the descriptor or executing the call leads to a
            // retry.
            ApiClient.service(ctx).heartbeat(body).execute();
            return Result.success();
        } catch (Exception e) {
            return Result.retry();
        }
    }

    /** Periodic heartbeat. */
    public static void schedule(Context ctx) {
        Constraints c = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();
        // Fifteen minutes is WorkManager's minimum periodic interval; KEEP leaves an already
        // scheduled job as it is.
        PeriodicWorkRequest req = new PeriodicWorkRequest.Builder(
                HeartbeatWorker.class, 15, TimeUnit.MINUTES)
                .setConstraints(c).build();
        WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
                UNIQUE, ExistingPeriodicWorkPolicy.KEEP, req);
    }

    /** One-shot ping now. */
    public static void pingNow(Context ctx) {
        Constraints c = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(HeartbeatWorker.class)
                .setConstraints(c).build();
        // Plain enqueue with no unique name, so every call adds another independent one-shot ping.
        WorkManager.getInstance(ctx).enqueue(req);
    }

    public static void cancel(Context ctx) {
        WorkManager.getInstance(ctx).cancelUniqueWork(UNIQUE);
    }
}
