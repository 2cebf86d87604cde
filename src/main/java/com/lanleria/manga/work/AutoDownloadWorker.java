/*
 * Runs as a periodic WorkManager job that, while a session is logged in, walks the series the
 * offline database marks for auto-download and fetches each one's detail from the API. Each
 * chapter that is neither stored nor still pending is handed to DownloadWorker.enqueue. Pending
 * status is looked up through DownloadWorker.workName, so both workers depend on the same unique
 * work name. Each series that gained chapters gets one notification that opens its detail screen.
 */
package com.lanleria.manga.work;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lanleria.manga.data.SessionManager;
import com.lanleria.manga.data.api.ApiClient;
import com.lanleria.manga.data.model.ApiResponse;
import com.lanleria.manga.data.model.Chapter;
import com.lanleria.manga.data.model.MangaDetail;
import com.lanleria.manga.data.offline.DownloadedManga;
import com.lanleria.manga.data.offline.OfflineDao;
import com.lanleria.manga.data.offline.OfflineDb;
import com.lanleria.manga.ui.detail.MangaDetailActivity;
import com.lanleria.manga.util.Notifier;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Periodic background job: for every auto-download series, compare chapters
 * the API now has vs chapters already downloaded, and enqueue the new ones.
 */
public class AutoDownloadWorker extends Worker {

    /**
     * Unique name of the periodic job; with KEEP in schedule, calling schedule again leaves an
     * existing schedule untouched.
     */
    private static final String UNIQUE = "nex-autodl";

    public AutoDownloadWorker(@NonNull Context ctx, @NonNull WorkerParameters p) { super(ctx, p); }

    @NonNull
    @Override
    public Result doWork() {
        Context ctx = getApplicationContext();
        // When logged out the run does nothing and reports success, so no retry or backoff is
        // requested and the job simply waits for its next period.
        if (!SessionManager.get(ctx).isLoggedIn()) return Result.success();
        OfflineDao db = OfflineDb.dao(ctx);
        List<DownloadedManga> auto = db.autoManga();

        for (DownloadedManga m : auto) {
            try {
                Response<ApiResponse<MangaDetail>> resp =
                        ApiClient.service(ctx).mangaDetail(m.mangaId).execute();
                // A failed or empty response skips only this series; the remaining series are
                // still checked.
                if (!resp.isSuccessful() || resp.body() == null || resp.body().data == null) continue;
                MangaDetail d = resp.body().data;
                if (d.chapters == null) continue;
                // IDs of chapters that already have a row, which DownloadWorker writes only after
                // every page is on disk.
                List<Integer> have = db.chapterIds(m.mangaId);
                int added = 0;
                for (Chapter ch : d.chapters) {
                    // Chapters already stored or still queued from an earlier run are skipped, so
                    // they are neither sent nor counted twice.
                    if (!have.contains(ch.id) && !queued(ctx, ch.id)) {
                        DownloadWorker.enqueue(ctx, m.mangaId, ch.id,
                                ch.number, ch.title,
                                d.title != null ? d.title : m.title,
                                d.slug, d.portrait);
                        added++;
                    }
                }
                if (added > 0) {
                    // The notification id is mangaId + 100000, so series 42 uses 100042. Later
                    // runs for the same series replace that notification. DownloadWorker's
                    // notifications use the raw chapter id.
                    Notifier.newChapter(ctx, m.mangaId + 100000,
                            "New chapters",
                            added + " new chapter(s) of " + m.title + " downloading",
                            openDetail(ctx, m));
                }
            } catch (Exception ignored) { /* skip series on failure */ }
        }
        // Exceptions are caught per series inside the loop, including those from queued, so the
        // run reports success whatever happened to individual series.
        return Result.success();
    }

    /** Whether the chapter's download work, queued by DownloadWorker.enqueue, is still pending. */
    private static boolean queued(Context ctx, int chapterId) throws Exception {
        WorkManager wm = WorkManager.getInstance(ctx);
        // get() blocks on the future, which is acceptable on the worker's background thread. No
        // entries means false. Succeeded, failed or cancelled work counts as not pending, so such
        // a chapter is enqueued again.
        for (WorkInfo w : wm.getWorkInfosForUniqueWork(DownloadWorker.workName(chapterId)).get()) {
            if (!w.getState().isFinished()) return true;
        }
        return false;
    }

    private PendingIntent openDetail(Context ctx, DownloadedManga m) {
        Intent i = new Intent(ctx, MangaDetailActivity.class)
                .putExtra(MangaDetailActivity.EXTRA_ID, m.mangaId)
                .putExtra(MangaDetailActivity.EXTRA_TITLE, m.title)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The series id as request code gives one PendingIntent per series. FLAG_UPDATE_CURRENT
        // refreshes its extras when it is reused, and FLAG_IMMUTABLE stops the receiver from
        // altering the intent.
        return PendingIntent.getActivity(ctx, m.mangaId, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Schedule periodically (roughly every 6 hours; OS may defer a little). */
    public static void schedule(Context ctx) {
        Constraints c = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();
        // Runs every six hours, and only when a network connection is available.
        PeriodicWorkRequest req = new PeriodicWorkRequest.Builder(
                AutoDownloadWorker.class, 6, TimeUnit.HOURS)
                .setConstraints(c).build();
        WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
                UNIQUE, ExistingPeriodicWorkPolicy.KEEP, req);
    }
}
