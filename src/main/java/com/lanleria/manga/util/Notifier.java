/*
 * Posts the app's notifications on two channels: a low-importance one for download progress and
 * completion, and a default-importance one for new-chapter alerts. Each posting method calls
 * ensureChannels first and then goes through notify, which drops the post when notification
 * permission is missing. progress, done and cancel act on an id supplied by the caller, so a done
 * or cancel with the same id replaces or removes an earlier progress notification.
 */
package com.lanleria.manga.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lanleria.manga.R;

/**
 * Thin helper over the NotificationManager. All notifications go through
 * one of two channels:
 *   - DOWNLOADS  — chapter download progress (low importance, no sound)
 *   - NEW_CHAPTERS — fired when new chapters are auto-downloaded
 */
public final class Notifier {

    private Notifier() {}

    public static final String CH_DOWNLOADS = "nex_downloads";
    public static final String CH_NEW       = "nex_new_chapters";

    public static void ensureChannels(Context ctx) {
        // Channels exist only from Android 8; on earlier versions notifications post without them
        // and the channel id is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        if (nm == null) return;

        NotificationChannel dl = new NotificationChannel(CH_DOWNLOADS,
                "Downloads", NotificationManager.IMPORTANCE_LOW);
        dl.setDescription("Chapter download progress");

        NotificationChannel nc = new NotificationChannel(CH_NEW,
                "New chapters", NotificationManager.IMPORTANCE_DEFAULT);
        nc.setDescription("Alerts when new chapters are auto-downloaded");

        // Creating a channel that already exists does not reset its importance, so calling this
        // before every post keeps the user's channel settings.
        nm.createNotificationChannel(dl);
        nm.createNotificationChannel(nc);
    }

    public static void progress(Context ctx, int id, String title, String text, int max, int current) {
        ensureChannels(ctx);
        // Because of setOnlyAlertOnce, repeated posts with the same id alert only the first time.
        // A max of 0 or less shows an indeterminate bar.
        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, CH_DOWNLOADS)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(false)
                .setOnlyAlertOnce(true)
                .setProgress(max, current, max <= 0);
        notify(ctx, id, b);
    }

    public static void done(Context ctx, int id, String title, String text) {
        ensureChannels(ctx);
        // The done icon and the absence of setProgress replace the bar of an earlier progress post
        // with the same id.
        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, CH_DOWNLOADS)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setOngoing(false);
        notify(ctx, id, b);
    }

    public static void newChapter(Context ctx, int id, String title, String text, PendingIntent tap) {
        ensureChannels(ctx);
        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, CH_NEW)
                .setSmallIcon(R.drawable.ic_nav_download)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        if (tap != null) b.setContentIntent(tap);
        notify(ctx, id, b);
    }

    public static void cancel(Context ctx, int id) {
        NotificationManagerCompat.from(ctx).cancel(id);
    }

    private static void notify(Context ctx, int id, NotificationCompat.Builder b) {
        try {
            // Swallowing the exception here means a refused permission does not abort callers such
            // as the background update download loop.
            NotificationManagerCompat.from(ctx).notify(id, b.build());
        } catch (SecurityException ignore) {
            // Notification permission not granted — skip silently.
        }
    }
}
