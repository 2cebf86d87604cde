/*
 * Checks the data layer the screens rest on: offline page files, the offline database and the API
 * client. Each test first writes data through the helpers in AppTestBase, such as downloaded or
 * signIn, and then reads it back through the same classes the app uses. The last test calls the
 * test backend directly.
 */
package com.lanleria.manga;

import android.os.Looper;

import com.lanleria.manga.data.api.ApiClient;
import com.lanleria.manga.data.model.ApiResponse;
import com.lanleria.manga.data.model.User;
import com.lanleria.manga.data.offline.DownloadedChapter;
import com.lanleria.manga.data.offline.DownloadedManga;
import com.lanleria.manga.data.offline.OfflineDao;
import com.lanleria.manga.data.offline.OfflineDb;
import com.lanleria.manga.data.offline.OfflineStorage;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The data layer that the jobs rest on: offline storage, the offline database, the API client. */
public class DataLayerTest extends AppTestBase {

    @Test
    public void storageListsPagesInPageOrderAndDeletesChaptersAndSeries() throws Exception {
        // Eleven pages make the order check reach two-digit page numbers; downloaded writes each
        // page file as one byte holding its own page number.
        downloaded(7, "Seven", 70, 1, 11);
        downloaded(7, "Seven", 71, 2, 1);
        List<File> pages = OfflineStorage.pages(app, 7, 70);
        assertEquals(11, pages.size());
        // Index i must hold page i + 1, which proves that pages come back in numeric page order.
        for (int i = 0; i < 11; i++) assertEquals(i + 1, Files.readAllBytes(pages.get(i).toPath())[0]);
        // A chapter that has no folder yields an empty list, not an error.
        assertTrue(OfflineStorage.pages(app, 7, 99).isEmpty());

        OfflineStorage.deleteChapter(app, 7, 70);
        assertTrue(OfflineStorage.pages(app, 7, 70).isEmpty());
        // Deleting chapter 70 must leave its sibling chapter 71 in place.
        assertEquals(1, OfflineStorage.pages(app, 7, 71).size());
        OfflineStorage.deleteManga(app, 7);
        // deleteManga removes the series folder, which is the parent of every chapter folder of
        // that series.
        assertFalse(OfflineStorage.chapterDir(app, 7, 71).getParentFile().exists());
    }

    @Test
    public void daoOrdersSeriesAndChaptersAndKeepsTheAutoDownloadFlag() throws Exception {
        OfflineDao dao = OfflineDb.dao(app);
        dao.putManga(new DownloadedManga(1, "beta", null, null));
        dao.putManga(new DownloadedManga(2, "Alpha", null, null));
        dao.putManga(new DownloadedManga(3, "gamma", null, null));
        dao.setAuto(3, true);
        List<String> titles = new ArrayList<>();
        for (DownloadedManga m : dao.allManga()) titles.add(m.title);
        // gamma leads because it is the only series flagged for auto-download; the other two
        // follow by title.
        assertEquals(Arrays.asList("gamma", "Alpha", "beta"), titles);
        assertEquals(1, dao.autoManga().size());
        assertEquals(3, dao.autoManga().get(0).mangaId);

        downloaded(1, "beta", 11, 1, 1);
        downloaded(1, "beta", 12, 10, 1);
        // Chapter numbers 1, 10 and 2.5 go in out of order, and one of them has a fraction.
        downloaded(1, "beta", 13, 2.5f, 1);
        List<Float> numbers = new ArrayList<>();
        for (DownloadedChapter c : dao.chapters(1)) numbers.add(c.number);
        // Chapters come back by numeric value, highest first; a text sort would put 2.5 ahead of
        // 10.
        assertEquals(Arrays.asList(10f, 2.5f, 1f), numbers);
    }

    @Test
    public void apiClientSendsTheBearerTokenAndAnswersOnTheMainThread() throws Exception {
        // Without a saved session the backend answers 401, so the call goes through but is
        // refused.
        assertEquals(401, ApiClient.service(app).me().execute().code());
        signIn("reader", "reader123");
        AtomicReference<Thread> thread = new AtomicReference<>();
        AtomicReference<User> user = new AtomicReference<>();
        // enqueue runs the call off the calling thread; the callback records which thread it ran
        // on and the user it received.
        ApiClient.service(app).me().enqueue(new Callback<ApiResponse<User>>() {
            @Override public void onResponse(Call<ApiResponse<User>> c, Response<ApiResponse<User>> r) {
                thread.set(Thread.currentThread());
                user.set(r.body().data);
            }
            // A failure is ignored here, and waitFor then times out and fails the test.
            @Override public void onFailure(Call<ApiResponse<User>> c, Throwable t) { }
        });
        // waitFor keeps running the main looper, which is the only way a callback posted to the
        // main thread can run.
        waitFor(() -> user.get() != null);
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals("reader", user.get().username);
    }
}
