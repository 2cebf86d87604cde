package com.lanleria.manga;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.lanleria.manga.data.SessionManager;
import com.lanleria.manga.data.api.ApiClient;
import com.lanleria.manga.data.model.LoginResult;
import com.lanleria.manga.data.offline.DownloadedChapter;
import com.lanleria.manga.data.offline.DownloadedManga;
import com.lanleria.manga.data.offline.OfflineDao;
import com.lanleria.manga.data.offline.OfflineDb;
import com.lanleria.manga.data.offline.OfflineStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Each test gets a fresh backend stand-in and fresh process-wide singletons of the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected BackendStandIn backend;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = BackendStandIn.start(0);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, backend.baseUrl());
        // Robolectric gives each test a new Application and data folder; singletons made for the
        // previous test must not outlive it.
        reset(ApiClient.class, "service");
        reset(SessionManager.class, "INSTANCE");
        Object db = reset(OfflineDb.class, "INSTANCE");
        if (db != null) ((OfflineDb) db).close();
        reset(WorkManagerImpl.class, "sDefaultInstance");
        reset(WorkManagerImpl.class, "sDelegatedInstance");
        // A connected device's network is validated; WorkManager's network constraint asks for it.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static Object reset(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, null);
        return old;
    }

    /** Signs in through the app's own API client and session, as LoginActivity does. */
    protected void signIn(String username, String password) throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("username", username);
        body.put("password", password);
        LoginResult r = ApiClient.service(app).login(body).execute().body().data;
        SessionManager.get(app).save(r.token, r.user);
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds, letting
     * network answers, delayed tasks and work arrive.
     */
    protected static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("condition not met in time");
    }

    /** Cuts the device off the network, as Connectivity sees it. */
    protected void offline() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Stores a downloaded chapter the way DownloadWorker leaves it: page files, then the rows. */
    protected void downloaded(int mangaId, String title, int chapterId, float number, int pages) throws Exception {
        File dir = OfflineStorage.chapterDir(app, mangaId, chapterId);
        dir.mkdirs();
        for (int n = 1; n <= pages; n++) Files.write(OfflineStorage.pageFile(dir, n).toPath(), new byte[]{(byte) n});
        OfflineDao dao = OfflineDb.dao(app);
        if (dao.manga(mangaId) == null) dao.putManga(new DownloadedManga(mangaId, title, null, null));
        DownloadedChapter c = new DownloadedChapter();
        c.mangaId = mangaId;
        c.chapterId = chapterId;
        c.number = number;
        c.pageCount = pages;
        dao.putChapter(c);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity that a screen started, skipping system screens such as permission requests. */
    protected static Intent nextStarted(Activity a) {
        Intent i;
        do i = shadowOf(a).getNextStartedActivity(); while (i != null && i.getComponent() == null);
        return i;
    }

    protected static String nextActivity(Activity a) {
        Intent i = nextStarted(a);
        return i != null ? i.getComponent().getClassName() : null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void clickItem(AlertDialog d, int position) {
        ListView list = d.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a dialog button; the dialog hands the press on through the main looper. */
    protected static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of view id in the row at position, after laying out every row. */
    protected static String rowText(RecyclerView rv, int position, int id) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    protected List<WorkInfo> work(String uniqueName) {
        try {
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
