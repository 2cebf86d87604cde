/*
 * Tests downloading from the detail screen, the auto-download worker and the downloads tab of the
 * home screen, all signed in against the test backend. Downloads run as WorkManager work;
 * AppTestBase marks the network as validated so network constraints are met. Tests therefore wait
 * with waitFor on database rows, page files and notifications. A chapter's download notification
 * uses the chapter id as its id.
 */
package com.lanleria.manga;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanleria.manga.data.offline.OfflineDao;
import com.lanleria.manga.data.offline.OfflineDb;
import com.lanleria.manga.data.offline.OfflineStorage;
import com.lanleria.manga.ui.HomeActivity;
import com.lanleria.manga.ui.detail.MangaDetailActivity;
import com.lanleria.manga.ui.reader.ReaderActivity;
import com.lanleria.manga.work.AutoDownloadWorker;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 to 10: downloads, auto-download and the downloads screen. */
public class DownloadTest extends AppTestBase {

    /**
     * Opens series 1 without a title extra and waits until all three chapters are listed, so later
     * clicks find their rows.
     */
    private MangaDetailActivity detail() {
        MangaDetailActivity d = start(MangaDetailActivity.class, new Intent(app, MangaDetailActivity.class)
                .putExtra(MangaDetailActivity.EXTRA_ID, 1));
        waitFor(() -> ((RecyclerView) d.findViewById(R.id.chapters)).getAdapter().getItemCount() == 3);
        return d;
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void downloadsOneChapterThenTheRestWithNotifications() throws Exception {
        signIn("reader", "reader123");
        MangaDetailActivity d = detail();
        RecyclerView chapters = d.findViewById(R.id.chapters);
        // The text is not used; the call only lays out the list so that row 0 has a view holder
        // whose button can be clicked.
        rowText(chapters, 0, R.id.chapterTitle);
        chapters.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDownload).performClick();
        assertEquals("Downloading Chapter 1…", toast());
        OfflineDao dao = OfflineDb.dao(app);
        // The database row is written after the page files, so once it appears the page count can
        // be checked.
        waitFor(() -> dao.chapter(101) != null);
        assertEquals(3, OfflineStorage.pages(app, 1, 101).size());
        // The download also records the series with its title, though the screen got no title
        // extra.
        assertEquals("Star Harbor", dao.manga(1).title);
        waitFor(() -> notification(101) != null
                && "Downloaded Chapter 1".equals(notification(101).extras.getString(Notification.EXTRA_TEXT)));

        d.findViewById(R.id.btnDownloadAll).performClick();
        // Download-all counts only the chapters still missing: 2 of 3.
        assertEquals("Downloading 2 chapter(s)…", toast());
        waitFor(() -> dao.chapterCount(1) == 3);
        // The twelfth file is page 12, so the listing stays numeric past single-digit pages.
        assertEquals(OfflineStorage.pageFile(OfflineStorage.chapterDir(app, 1, 102), 12),
                OfflineStorage.pages(app, 1, 102).get(11));
        d.findViewById(R.id.btnDownloadAll).performClick();
        // A third press finds nothing missing, and no work is queued.
        assertEquals("All chapters already downloaded", toast());
    }

    @Test
    public void autoDownloadSwitchIsStoredAndTheWorkerQueuesNewChapters() throws Exception {
        signIn("reader", "reader123");
        downloaded(1, "Star Harbor", 101, 1, 3);
        MangaDetailActivity d = detail();
        CompoundButton auto = d.findViewById(R.id.switchAuto);
        // The switch is marked pressed before the click, the state a real touch would leave.
        auto.setPressed(true);
        auto.performClick();
        // The flag is stored in the offline database at once, with no wait.
        assertTrue(OfflineDb.dao(app).manga(1).autoDownload);

        // With chapter 101 already saved, the worker finds 102 and 103 new and posts one summary
        // notification for them.
        AutoDownloadWorker.schedule(app);
        waitFor(() -> notification(100001) != null);
        assertEquals("2 new chapter(s) of Star Harbor downloading",
                notification(100001).extras.getString(Notification.EXTRA_TEXT));
        waitFor(() -> OfflineDb.dao(app).chapterCount(1) == 3);
        // No work was queued under "dl-101", the name matching chapter 101, so a chapter already
        // saved is not fetched again.
        assertTrue(work("dl-101").isEmpty());
    }

    @Test
    public void downloadsScreenOpensChaptersAndDeletesSelectedThenAll() throws Exception {
        signIn("reader", "reader123");
        downloaded(1, "Star Harbor", 101, 1, 3);
        downloaded(1, "Star Harbor", 103, 5.5f, 2);
        downloaded(3, "Paper Moon", 301, 1, 2);
        // Series 1 has two saved chapters and auto-download on; series 3 has one chapter.
        OfflineDb.dao(app).setAuto(1, true);
        HomeActivity home = start(HomeActivity.class, null);
        ((BottomNavigationView) home.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.nav_downloads);
        // The condition is always true, so this runs the main looper once to let the tab switch
        // take effect.
        waitFor(() -> true);
        RecyclerView list = home.findViewById(R.id.recycler);
        assertEquals("Star Harbor", rowText(list, 0, R.id.title));
        // Series 1 comes first while its auto-download flag is set.
        assertEquals("2 chapter(s) offline", rowText(list, 0, R.id.meta));

        // Tapping the row text opens a chapter chooser. Item 0 is chapter 103, the
        // highest-numbered saved chapter.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rowText).performClick();
        clickItem(dialog(), 0);
        Intent reader = nextStarted(home);
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The reader gets the saved chapters only, highest number first.
        assertEquals(Arrays.asList(103, 101), reader.getIntegerArrayListExtra(ReaderActivity.EXTRA_CHAPTER_IDS));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnManage).performClick();
        // In the manage dialog, item 1 leads to a chapter picker. There item 0, chapter 103, is
        // chosen, and the positive button confirms.
        clickItem(dialog(), 1);
        clickItem(dialog(), 0);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Deleting chapters also switches auto-download off for the series.
        assertEquals("Deleted 1 chapter(s); auto-download off", toast());
        assertNull(OfflineDb.dao(app).chapter(103));
        assertTrue(OfflineStorage.pages(app, 1, 103).isEmpty());
        assertEquals(3, OfflineStorage.pages(app, 1, 101).size());
        assertFalse(OfflineDb.dao(app).manga(1).autoDownload);

        // Without auto-download the series sorts by title.
        assertEquals("Star Harbor", rowText(list, 1, R.id.title));
        // Switched on again, the row keeps showing it when it is bound anew.
        CompoundButton auto = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.switchAuto);
        auto.setPressed(true);
        auto.performClick();
        // Rebinding row 1 makes the switch take its state from the stored flag, which the
        // following layout and check confirm.
        list.getAdapter().notifyItemChanged(1);
        rowText(list, 1, R.id.title);
        assertTrue(((CompoundButton) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.switchAuto)).isChecked());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnManage).performClick();
        // Manage item 0 deletes the whole series once confirmed, including its row and the
        // remaining files.
        clickItem(dialog(), 0);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(OfflineDb.dao(app).manga(1));
        assertTrue(OfflineStorage.pages(app, 1, 101).isEmpty());
        // Only Paper Moon is left in the list.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Paper Moon", rowText(list, 0, R.id.title));
    }
}
