/*
 * Drives the title detail screen and the reader against the test backend and checks what they
 * show, what they send back and how they fall back to downloads. Series 1 has chapters 101, 102
 * and 103, numbered 1, 2 and 5.5. Online tests wait with waitFor until the network answers have
 * run on the main looper. Offline tests write chapters with downloaded and call offline(), so
 * Connectivity reports no network, and then assert right after the screen starts. The reader is
 * opened with the full list of chapter ids and an index into it.
 */
package com.lanleria.manga;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanleria.manga.data.api.ApiClient;
import com.lanleria.manga.data.model.MangaBrief;
import com.lanleria.manga.data.model.MangaDetail;
import com.lanleria.manga.data.offline.OfflineDb;
import com.lanleria.manga.data.offline.ReadingState;
import com.lanleria.manga.ui.detail.MangaDetailActivity;
import com.lanleria.manga.ui.reader.ReaderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 7: the title detail and the reader. */
public class DetailReaderTest extends AppTestBase {

    /**
     * Starts the detail screen for a series id, with "Star Harbor" as the title extra.
     */
    private MangaDetailActivity detail(int mangaId) {
        return start(MangaDetailActivity.class, new Intent(app, MangaDetailActivity.class)
                .putExtra(MangaDetailActivity.EXTRA_ID, mangaId).putExtra(MangaDetailActivity.EXTRA_TITLE, "Star Harbor"));
    }

    /**
     * Reads the current text of a TextView in the given activity; the cast fails if the id belongs
     * to another kind of view.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTitleAndChaptersAndTogglesFavoriteAndReadlist() throws Exception {
        signIn("reader", "reader123");
        MangaDetailActivity d = detail(1);
        // Waiting for the title gives the detail answer time to arrive before the author and
        // chapter rows are read.
        waitFor(() -> text(d, R.id.title).equals("Star Harbor"));
        assertEquals("Mei Tanaka", text(d, R.id.author));
        RecyclerView chapters = d.findViewById(R.id.chapters);
        // Online rows run in ascending chapter order. The second row shows a name rather than a
        // number label.
        assertEquals("Chapter 1", rowText(chapters, 0, R.id.chapterTitle));
        assertEquals("The Long Night", rowText(chapters, 1, R.id.chapterTitle));
        assertEquals("Chapter 5.5", rowText(chapters, 2, R.id.chapterTitle));
        assertEquals("12 pages", rowText(chapters, 1, R.id.chapterMeta));

        // The label flips right after the click, with no wait. The server list is checked
        // afterwards with waitFor.
        d.findViewById(R.id.btnFavorite).performClick();
        assertEquals("Remove from favorites", text(d, R.id.btnFavorite));
        waitFor(() -> favorites().size() == 1);
        d.findViewById(R.id.btnReadlist).performClick();
        assertEquals("Remove from readlist", text(d, R.id.btnReadlist));
        // A second press removes the favorite, while the readlist mark set just before stays; the
        // last line checks that mark on the server.
        d.findViewById(R.id.btnFavorite).performClick();
        waitFor(() -> favorites().isEmpty());
        assertEquals("Add to favorites", text(d, R.id.btnFavorite));
        assertEquals(1, ApiClient.service(app).readlist().execute().body().data.size());
    }

    /**
     * A blocking read of the server's favorites that wraps checked exceptions, so it can be used
     * inside waitFor lambdas.
     */
    private List<MangaBrief> favorites() {
        try {
            return ApiClient.service(app).favorites().execute().body().data;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void continueOpensReaderAtSavedChapterAndPage() throws Exception {
        signIn("reader", "reader123");
        // Progress is saved on the server before the screen opens: series 1, chapter 102, page 7.
        Map<String, Object> progress = new HashMap<>();
        progress.put("manga_id", 1);
        progress.put("chapter_id", 102);
        progress.put("page_index", 7);
        ApiClient.service(app).saveProgress(progress).execute();
        MangaDetailActivity d = detail(1);
        waitFor(() -> d.findViewById(R.id.btnContinue).getVisibility() == View.VISIBLE);
        d.findViewById(R.id.btnContinue).performClick();
        Intent reader = shadowOf(d).getNextStartedActivity();
        // The reader receives every chapter id in order, the index of chapter 102 within that list
        // (1) and the saved page 7.
        assertEquals(Arrays.asList(101, 102, 103), reader.getIntegerArrayListExtra(ReaderActivity.EXTRA_CHAPTER_IDS));
        assertEquals(1, reader.getIntExtra(ReaderActivity.EXTRA_INDEX, -1));
        assertEquals(7, reader.getIntExtra(ReaderActivity.EXTRA_START_PAGE, -1));
    }

    @Test
    public void detailOfflineRebuildsFromDownloads() throws Exception {
        // Chapters 101 and 103 are downloaded, 102 is not, and a local reading state points at
        // chapter 103, page 1.
        downloaded(1, "Star Harbor", 101, 1, 3);
        downloaded(1, "Star Harbor", 103, 5.5f, 2);
        ReadingState rs = new ReadingState();
        rs.mangaId = 1;
        rs.chapterId = 103;
        rs.pageIndex = 1;
        OfflineDb.dao(app).putState(rs);
        offline();
        MangaDetailActivity d = detail(1);
        // Offline, the screen fills at once from the local database, so no waitFor is needed.
        assertEquals(View.VISIBLE, d.findViewById(R.id.offlineBanner).getVisibility());
        RecyclerView chapters = d.findViewById(R.id.chapters);
        // Only the two downloaded chapters are listed.
        assertEquals(2, chapters.getAdapter().getItemCount());
        // Row 0 is chapter 5.5 because offline rows follow the database order, highest number
        // first, unlike the ascending order shown online.
        assertEquals("Chapter 5.5", rowText(chapters, 0, R.id.chapterTitle));
        assertEquals("2 pages · saved offline", rowText(chapters, 0, R.id.chapterMeta));
        // Continue still shows offline, fed by the local reading state alone.
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnContinue).getVisibility());
    }

    private ReaderActivity reader(int index, int startPage) {
        return start(ReaderActivity.class, readerIntent(index, startPage));
    }

    /**
     * Builds the reader intent for series 1 over chapters 101, 102 and 103; index picks the
     * chapter in that list and startPage the page to open at.
     */
    private Intent readerIntent(int index, int startPage) {
        return new Intent(app, ReaderActivity.class)
                .putExtra(ReaderActivity.EXTRA_MANGA_ID, 1)
                .putExtra(ReaderActivity.EXTRA_TITLE, "Star Harbor")
                .putIntegerArrayListExtra(ReaderActivity.EXTRA_CHAPTER_IDS, new ArrayList<>(Arrays.asList(101, 102, 103)))
                .putExtra(ReaderActivity.EXTRA_INDEX, index)
                .putExtra(ReaderActivity.EXTRA_START_PAGE, startPage);
    }

    @Test
    public void readerShowsPagesOnlineMovesBetweenChaptersAndSavesProgress() throws Exception {
        signIn("reader", "reader123");
        ReaderActivity r = reader(1, 0);
        RecyclerView pages = r.findViewById(R.id.pages);
        // Index 1 is chapter 102, which has 12 pages online.
        waitFor(() -> pages.getAdapter().getItemCount() == 12);
        assertEquals("Star Harbor  ·  Ch. 2", text(r, R.id.chapterLabel));

        r.findViewById(R.id.btnNext).performClick();
        // Next moves to chapter 103, which has 2 pages. Because it is the last chapter in the
        // list, Next is disabled.
        waitFor(() -> pages.getAdapter().getItemCount() == 2);
        assertEquals("Star Harbor  ·  Ch. 5.5", text(r, R.id.chapterLabel));
        assertFalse(r.findViewById(R.id.btnNext).isEnabled());

        r.findViewById(R.id.btnPrev).performClick();
        waitFor(() -> pages.getAdapter().getItemCount() == 12);
        ((LinearLayoutManager) pages.getLayoutManager()).scrollToPositionWithOffset(4, 0);
        // Scrolling to position 4 saves progress both locally and on the server; the next waits
        // check each store on its own.
        waitFor(() -> OfflineDb.dao(app).state(1) != null);
        assertEquals(102, OfflineDb.dao(app).state(1).chapterId);
        assertEquals(4, OfflineDb.dao(app).state(1).pageIndex);
        waitFor(() -> serverProgress() != null && serverProgress().page_index == 4);
        assertEquals(102, serverProgress().chapter_id);
    }

    @Test
    public void readerKeepsTheShownChapterWhenAnotherAnswersLateOrFails() throws Exception {
        signIn("reader", "reader123");
        // Chapter 102 is downloaded with 12 pages, so the reader can show it without the network.
        downloaded(1, "Star Harbor", 102, 2, 12);
        // Chapter 1 is still being fetched when the reader moves on to the downloaded chapter 2.
        ActivityController<ReaderActivity> c = Robolectric.buildActivity(ReaderActivity.class, readerIntent(0, 0)).create();
        // Only create has run, so the screen is not resumed yet when Next is pressed.
        ReaderActivity r = c.get();
        r.findViewById(R.id.btnNext).performClick();
        // No running calls means the late answer for chapter 101 has come back. The idle that
        // follows delivers its callback, which must not replace chapter 2.
        waitFor(() -> ApiClient.rawClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Star Harbor  ·  Ch. 2", text(r, R.id.chapterLabel));
        RecyclerView pages = r.findViewById(R.id.pages);
        // The 12 pages of chapter 102 are still shown, not the pages from chapter 101's late
        // answer.
        assertEquals(12, pages.getAdapter().getItemCount());

        // Chapter 5.5 can't be fetched; the pages of chapter 2 stay, and reading them saves chapter 2.
        c.start().resume().visible();
        // With the backend stopped, Connectivity still reports a network, so the fetch of chapter
        // 103 is tried and fails.
        backend.stop();
        r.findViewById(R.id.btnNext).performClick();
        // The failed fetch brings up the offline banner.
        waitFor(() -> r.findViewById(R.id.offlineBanner).getVisibility() == View.VISIBLE);
        ((LinearLayoutManager) pages.getLayoutManager()).scrollToPositionWithOffset(4, 0);
        waitFor(() -> OfflineDb.dao(app).state(1) != null && OfflineDb.dao(app).state(1).pageIndex == 4);
        // The saved state names chapter 102, the chapter still on screen, rather than chapter 103,
        // whose fetch failed.
        assertEquals(102, OfflineDb.dao(app).state(1).chapterId);
    }

    /**
     * A blocking read of the progress the server holds for series 1, taken from the detail
     * endpoint.
     */
    private MangaDetail.Progress serverProgress() {
        try {
            return ApiClient.service(app).mangaDetail(1).execute().body().data.progress;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void readerOfflineShowsDownloadedPagesAndRefusesOthers() throws Exception {
        // Only chapter 101 is downloaded, with 3 pages.
        downloaded(1, "Star Harbor", 101, 1, 3);
        offline();
        ReaderActivity r = reader(0, 0);
        RecyclerView pages = r.findViewById(R.id.pages);
        assertEquals(3, pages.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, r.findViewById(R.id.offlineBanner).getVisibility());
        // Offline, Next stays enabled even though chapter 102 is not downloaded. Pressing it
        // empties the page list and shows the not-available toast.
        assertTrue(((Button) r.findViewById(R.id.btnNext)).isEnabled());

        r.findViewById(R.id.btnNext).performClick();
        assertEquals(0, pages.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.not_available_offline), toast());
    }
}
