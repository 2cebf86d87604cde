/*
 * Runs as a one-time WorkManager job that downloads one chapter, using the ids and labels packed
 * by enqueue. It asks the API for the page URLs, streams each page into its own file in the
 * chapter directory and updates a progress notification after each page. Only after that does it
 * write the series and chapter rows, so a chapter row marks a complete download; both the early
 * exit here and AutoDownloadWorker rely on that. An exception while fetching or writing deletes
 * the chapter's files and asks for a retry. enqueue and workName tie each chapter to one unique
 * work name.
 */
package com.lanleria.manga.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lanleria.manga.data.api.ApiClient;
import com.lanleria.manga.data.model.ApiResponse;
import com.lanleria.manga.data.model.ChapterPages;
import com.lanleria.manga.data.offline.DownloadedChapter;
import com.lanleria.manga.data.offline.DownloadedManga;
import com.lanleria.manga.data.offline.OfflineDao;
import com.lanleria.manga.data.offline.OfflineDb;
import com.lanleria.manga.data.offline.OfflineStorage;
import com.lanleria.manga.util.Notifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Response;

/**
 * Downloads a single chapter's pages: resolve the page URLs from the API,
 * fetch each page, write to disk, report progress, then upsert DB rows.
 */
public class DownloadWorker extends Worker {

    /**
     * Input keys shared by enqueue, which writes them, and doWork, which reads them back.
     */
    public static final String KEY_MANGA_ID = "mangaId";
    public static final String KEY_CHAPTER_ID = "chapterId";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_CH_TITLE = "chTitle";
    public static final String KEY_MANGA_TITLE = "mTitle";
    public static final String KEY_SLUG = "slug";
    public static final String KEY_PORTRAIT = "portrait";

    public DownloadWorker(@NonNull Context ctx, @NonNull WorkerParameters p) { super(ctx, p); }

    @NonNull
    @Override
    public Result doWork() {
        Context ctx = getApplicationContext();
        Data in = getInputData();
        int mangaId = in.getInt(KEY_MANGA_ID, 0);
        int chapterId = in.getInt(KEY_CHAPTER_ID, 0);
        // enqueue widens the float to a double, so it is read back as a double and narrowed again;
        // a missing value becomes 0.
        float number = (float) in.getDouble(KEY_NUMBER, 0);
        String chTitle = in.getString(KEY_CH_TITLE);
        String mTitle = in.getString(KEY_MANGA_TITLE);
        String slug = in.getString(KEY_SLUG);
        String portrait = in.getString(KEY_PORTRAIT);
        // getInt returns 0 when a key is absent, so a zero id means the input is incomplete. That
        // ends the job permanently instead of retrying.
        if (mangaId == 0 || chapterId == 0) return Result.failure();

        OfflineDao db = OfflineDb.dao(ctx);
        // Because the chapter row is written last, finding it means every page is already on disk.
        if (db.chapter(chapterId) != null) return Result.success(); // already have it

        // With no title, number 12.0 gives "Chapter 12" and 12.5 gives "Chapter 12.5" via trimNum.
        String label = (chTitle != null && !chTitle.isEmpty())
                ? chTitle : "Chapter " + trimNum(number);

        try {
            Response<ApiResponse<ChapterPages>> resp =
                    ApiClient.service(ctx).chapterPages(chapterId).execute();
            if (!resp.isSuccessful() || resp.body() == null || resp.body().data == null) {
                // An HTTP error or empty body is retried with backoff, whereas an empty URL list
                // below fails permanently.
                return Result.retry();
            }
            List<String> urls = resp.body().data.pageUrls;
            if (urls == null || urls.isEmpty()) return Result.failure();

            File dir = OfflineStorage.chapterDir(ctx, mangaId, chapterId);
            dir.mkdirs();
            int total = urls.size();
            // The chapter id is the notification id for progress, done and cancel, so each update
            // replaces the same notification.
            Notifier.progress(ctx, chapterId, mTitle + " · " + label, "0/" + total + " pages", total, 0);

            // Raw client; page bytes are streamed straight to disk.
            OkHttpClient http = ApiClient.rawClient();
            for (int i = 0; i < total; i++) {
                Request req = new Request.Builder().url(urls.get(i)).build();
                try (okhttp3.Response r = http.newCall(req).execute()) {
                    // A bad page response throws into the outer catch, which abandons the whole
                    // chapter rather than skipping the page.
                    if (!r.isSuccessful() || r.body() == null) throw new Exception("HTTP " + r.code());
                    // Page files are numbered from 1, so URL index 0 is stored as page 1.
                    File out = OfflineStorage.pageFile(dir, i + 1);
                    try (InputStream is = r.body().byteStream();
                         FileOutputStream fos = new FileOutputStream(out)) {
                        // Copying in 8 KiB chunks keeps a page from being held in memory as a
                        // whole.
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = is.read(buf)) != -1) fos.write(buf, 0, n);
                    }
                }
                Notifier.progress(ctx, chapterId, mTitle + " · " + label,
                        (i + 1) + "/" + total + " pages", total, i + 1);
            }

            // Upsert DB rows only after every page landed.
            DownloadedManga dm = db.manga(mangaId);
            // An existing series row is reused; title, slug and portrait are then overwritten with
            // this job's input, even when those are null.
            if (dm == null) dm = new DownloadedManga(mangaId, mTitle, slug, portrait);
            dm.title = mTitle; dm.slug = slug; dm.portrait = portrait;
            dm.updatedAt = System.currentTimeMillis();
            db.putManga(dm);

            DownloadedChapter dc = new DownloadedChapter();
            dc.chapterId = chapterId;
            dc.mangaId = mangaId;
            dc.number = number;
            dc.title = chTitle;
            dc.pageCount = total;
            dc.downloadedAt = System.currentTimeMillis();
            // The chapter row comes after the series row and after all pages, making it the marker
            // of a finished download.
            db.putChapter(dc);

            Notifier.done(ctx, chapterId, mTitle, "Downloaded " + label);
            return Result.success();
        } catch (Exception e) {
            // Removing the pages written so far means a retried run starts from an empty
            // directory.
            OfflineStorage.deleteChapter(ctx, mangaId, chapterId); // clean partial
            Notifier.cancel(ctx, chapterId);
            return Result.retry();
        }
    }

    private static String trimNum(float n) {
        // rint detects whole numbers: 3.0 prints as "3" and 3.5 stays "3.5".
        return n == Math.rint(n) ? String.valueOf((int) n) : String.valueOf(n);
    }

    /** Helpers for callers to enqueue a chapter download. */
    public static void enqueue(Context ctx, int mangaId, int chapterId, float number,
                               String chTitle, String mangaTitle, String slug, String portrait) {
        Data in = new Data.Builder()
                .putInt(KEY_MANGA_ID, mangaId)
                .putInt(KEY_CHAPTER_ID, chapterId)
                .putDouble(KEY_NUMBER, number)
                .putString(KEY_CH_TITLE, chTitle)
                .putString(KEY_MANGA_TITLE, mangaTitle)
                .putString(KEY_SLUG, slug)
                .putString(KEY_PORTRAIT, portrait)
                .build();
        Constraints c = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(DownloadWorker.class)
                .setConstraints(c).setInputData(in).build();
        // KEEP drops this request while a download for the same chapter is pending or running;
        // finished work under the name is replaced.
        WorkManager.getInstance(ctx).enqueueUniqueWork(
                workName(chapterId), ExistingWorkPolicy.KEEP, req);
    }

    /** The unique work name of a chapter's download. */
    static String workName(int chapterId) {
        // Chapter 57 becomes "dl-57"; AutoDownloadWorker.queued looks up work by this same name.
        return "dl-" + chapterId;
    }
}
