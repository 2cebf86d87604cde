/*
 * Shows one manga's details and chapter list, identified by the id in the launching intent. load
 * fetches the detail over the network. When offline, when the request fails or when the reply is
 * not ok, it falls back to a detail rebuilt from the offline database. Either way the result lands
 * in the shared detail field, which bind then draws. Download buttons queue work through
 * DownloadWorker, and the downloaded-id set is reread from the database to mark rows. The favorite
 * and readlist toggles flip locally first and undo the flip if the server call fails.
 */
package com.lanleria.manga.ui.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.lanleria.manga.R;
import com.lanleria.manga.data.api.ApiClient;
import com.lanleria.manga.data.model.ApiResponse;
import com.lanleria.manga.data.model.Chapter;
import com.lanleria.manga.data.model.MangaDetail;
import com.lanleria.manga.data.offline.DownloadedChapter;
import com.lanleria.manga.data.offline.DownloadedManga;
import com.lanleria.manga.data.offline.OfflineDao;
import com.lanleria.manga.data.offline.OfflineDb;
import com.lanleria.manga.data.offline.ReadingState;
import com.lanleria.manga.databinding.ActivityDetailBinding;
import com.lanleria.manga.ui.reader.ReaderActivity;
import com.lanleria.manga.util.Connectivity;
import com.lanleria.manga.util.InsetsUtil;
import com.lanleria.manga.work.DownloadWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MangaDetailActivity extends AppCompatActivity {

    public static final String EXTRA_ID = "manga_id";
    public static final String EXTRA_TITLE = "manga_title";

    private ActivityDetailBinding b;
    private int mangaId;
    private MangaDetail detail;
    private ChapterAdapter adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b = ActivityDetailBinding.inflate(getLayoutInflater());
        setContentView(b.getRoot());
        InsetsUtil.padTop(b.toolbar);
        InsetsUtil.padBottom(b.scroll);
        setSupportActionBar(b.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        }
        b.toolbar.setNavigationOnClickListener(v -> finish());

        // A missing id extra yields 0, which is then used for both the network request and every
        // database lookup.
        mangaId = getIntent().getIntExtra(EXTRA_ID, 0);
        adapter = new ChapterAdapter(this::openChapter, this::downloadChapter);
        b.chapters.setLayoutManager(new LinearLayoutManager(this));
        b.chapters.setAdapter(adapter);

        // Resumes at the saved chapter and page; bind only shows this button when progress exists.
        b.btnContinue.setOnClickListener(v -> {
            if (detail != null && detail.progress != null)
                openChapterById(detail.progress.chapter_id, detail.progress.page_index);
        });
        b.btnFavorite.setOnClickListener(v -> toggle(true));
        b.btnReadlist.setOnClickListener(v -> toggle(false));
        b.btnDownloadAll.setOnClickListener(v -> downloadAll());
        // isPressed filters out changes not made by touch, so the setChecked call in bind does not
        // write back to the database through setAuto.
        b.switchAuto.setOnCheckedChangeListener((btn, checked) -> { if (btn.isPressed()) setAuto(checked); });

        load();
    }

    /* ---------------- loading (network → offline) ---------------- */

    private void load() {
        // Skips the request entirely when there is no connection.
        if (!Connectivity.isOnline(this)) { showOffline(); return; }
        b.progress.setVisibility(View.VISIBLE);
        ApiClient.service(this).mangaDetail(mangaId).enqueue(new Callback<ApiResponse<MangaDetail>>() {
            @Override public void onResponse(Call<ApiResponse<MangaDetail>> c, Response<ApiResponse<MangaDetail>> r) {
                b.progress.setVisibility(View.GONE);
                ApiResponse<MangaDetail> body = r.body();
                // A reply with no body, with ok false or with no data is handled the same way as a
                // network failure.
                if (body != null && body.ok && body.data != null) {
                    detail = body.data; b.offlineBanner.setVisibility(View.GONE); bind();
                } else { showOffline(); }
            }
            @Override public void onFailure(Call<ApiResponse<MangaDetail>> c, Throwable t) {
                b.progress.setVisibility(View.GONE); showOffline();
            }
        });
    }

    private void showOffline() {
        // When nothing is stored for this id, only the banner and the empty-chapters message are
        // shown, and detail keeps whatever value it had.
        MangaDetail offline = buildOfflineDetail();
        if (offline != null) {
            detail = offline; b.offlineBanner.setVisibility(View.VISIBLE); bind();
        } else {
            b.offlineBanner.setVisibility(View.VISIBLE);
            b.emptyChapters.setText("You're offline and haven't downloaded this title.");
            b.emptyChapters.setVisibility(View.VISIBLE);
        }
    }

    /** Reconstruct a MangaDetail from the offline database when the network is unavailable. */
    private MangaDetail buildOfflineDetail() {
        OfflineDao dao = OfflineDb.dao(this);
        DownloadedManga dm = dao.manga(mangaId);
        List<DownloadedChapter> chs = dao.chapters(mangaId);
        // Returns null only when there is neither a manga record nor any chapter row; chapters
        // without a manga row still rebuild a detail, with the title taken from the intent extra.
        if (dm == null && chs.isEmpty()) return null;

        MangaDetail d = new MangaDetail();
        d.id = mangaId;
        d.title = dm != null ? dm.title : getIntent().getStringExtra(EXTRA_TITLE);
        d.slug = dm != null ? dm.slug : null;
        d.portrait = dm != null ? dm.portrait : null;
        d.status = "offline";
        d.description = "Offline mode — showing downloaded chapters.";
        d.chapters = new ArrayList<>();
        // Only downloaded chapters are listed, in the order the dao returns them.
        for (DownloadedChapter c : chs) {
            Chapter ch = new Chapter();
            ch.id = c.chapterId; ch.number = c.number; ch.title = c.title; ch.pages = c.pageCount;
            d.chapters.add(ch);
        }
        ReadingState rs = dao.state(mangaId);
        // The saved reading position becomes progress, so the continue button still works offline.
        if (rs != null) { MangaDetail.Progress p = new MangaDetail.Progress(); p.chapter_id = rs.chapterId; p.page_index = rs.pageIndex; d.progress = p; }
        return d;
    }

    private void bind() {
        b.title.setText(detail.title);
        // Null and empty values both fall back to placeholder text here and for the description.
        b.author.setText(detail.author == null || detail.author.isEmpty() ? "Unknown author" : detail.author);
        b.status.setText(detail.status == null ? "" : detail.status);
        b.description.setText(detail.description == null || detail.description.isEmpty() ? "No description." : detail.description);
        Glide.with(this).load(detail.portrait).placeholder(R.drawable.bg_cover_placeholder)
                .error(R.drawable.bg_cover_placeholder).centerCrop().into(b.cover);

        // A null chapter list is shown as an empty one.
        List<Chapter> list = detail.chapters != null ? detail.chapters : new ArrayList<>();
        adapter.setItems(list);
        b.emptyChapters.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);

        b.btnContinue.setVisibility(detail.progress != null ? View.VISIBLE : View.GONE);
        updateToggleLabels();
        refreshDownloadState();

        // auto-download state
        DownloadedManga dm = OfflineDb.dao(this).manga(mangaId);
        b.switchAuto.setChecked(dm != null && dm.autoDownload);
    }

    /* ---------------- downloads ---------------- */

    private void refreshDownloadState() {
        List<Integer> ids = OfflineDb.dao(this).chapterIds(mangaId);
        // setDownloaded replaces the adapter's whole set with the ids stored in the database right
        // now.
        adapter.setDownloaded(new HashSet<>(ids));
    }

    private void downloadChapter(Chapter c) {
        // Title, slug and portrait are passed as null if no detail has been loaded yet.
        DownloadWorker.enqueue(this, mangaId, c.id, c.number, c.title,
                detail != null ? detail.title : null,
                detail != null ? detail.slug : null,
                detail != null ? detail.portrait : null);
        Toast.makeText(this, "Downloading " + c.label() + "…", Toast.LENGTH_SHORT).show();
    }

    private void downloadAll() {
        if (detail == null || detail.chapters == null || detail.chapters.isEmpty()) {
            Toast.makeText(this, "No chapters to download", Toast.LENGTH_SHORT).show(); return;
        }
        // Chapters already recorded in the database are skipped; for example, 10 chapters with 7
        // stored queues 3 and shows "Downloading 3 chapter(s)…".
        Set<Integer> have = new HashSet<>(OfflineDb.dao(this).chapterIds(mangaId));
        int queued = 0;
        for (Chapter c : detail.chapters) {
            if (have.contains(c.id)) continue;
            DownloadWorker.enqueue(this, mangaId, c.id, c.number, c.title, detail.title, detail.slug, detail.portrait);
            queued++;
        }
        Toast.makeText(this, queued > 0 ? "Downloading " + queued + " chapter(s)…" : "All chapters already downloaded", Toast.LENGTH_SHORT).show();
    }

    private void setAuto(boolean on) {
        OfflineDao dao = OfflineDb.dao(this);
        DownloadedManga dm = dao.manga(mangaId);
        // Creates a manga record when none exists, so the flag can be saved before any chapter is
        // downloaded.
        if (dm == null) dm = new DownloadedManga(mangaId, detail != null ? detail.title : null,
                detail != null ? detail.slug : null, detail != null ? detail.portrait : null);
        dm.autoDownload = on; dm.updatedAt = System.currentTimeMillis();
        dao.putManga(dm);
        Toast.makeText(this, on ? "Auto-download on for this title" : "Auto-download off", Toast.LENGTH_SHORT).show();
    }

    /* ---------------- online-only toggles ---------------- */

    private void updateToggleLabels() {
        b.btnFavorite.setText(detail.isFavorite ? R.string.favorite_remove : R.string.favorite_add);
        b.btnReadlist.setText(detail.inReadlist ? R.string.readlist_remove : R.string.readlist_add);
    }

    private void toggle(final boolean favorite) {
        if (detail == null) return;
        Map<String, Object> body = new HashMap<>(); body.put("manga_id", mangaId);
        Call<ApiResponse<Map<String, Object>>> call = favorite
                ? ApiClient.service(this).toggleFavorite(body)
                : ApiClient.service(this).toggleReadlist(body);
        // The label changes at once, and revert flips the same flag back when the call fails,
        // returns a non-success status or replies without ok.
        if (favorite) detail.isFavorite = !detail.isFavorite; else detail.inReadlist = !detail.inReadlist;
        updateToggleLabels();
        call.enqueue(new Callback<ApiResponse<Map<String, Object>>>() {
            @Override public void onResponse(Call<ApiResponse<Map<String, Object>>> c, Response<ApiResponse<Map<String, Object>>> r) {
                if (!r.isSuccessful() || r.body() == null || !r.body().ok) revert();
            }
            @Override public void onFailure(Call<ApiResponse<Map<String, Object>>> c, Throwable t) {
                revert(); Toast.makeText(MangaDetailActivity.this, "Couldn't update — you may be offline", Toast.LENGTH_SHORT).show();
            }
            // Flips the flag again rather than restoring a saved value, so it undoes exactly one
            // toggle.
            private void revert() {
                if (favorite) detail.isFavorite = !detail.isFavorite; else detail.inReadlist = !detail.inReadlist;
                updateToggleLabels();
            }
        });
    }

    private void openChapter(Chapter c) { openChapterById(c.id, 0); }

    /**
     * Passes every chapter id in list order plus the position of the requested one; ids [10, 11,
     * 12] with chapterId 12 give index 2, while an id not in the list falls back to index 0.
     */
    private void openChapterById(int chapterId, int startPage) {
        if (detail == null || detail.chapters == null) return;
        ArrayList<Integer> ids = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < detail.chapters.size(); i++) {
            ids.add(detail.chapters.get(i).id);
            if (detail.chapters.get(i).id == chapterId) index = i;
        }
        Intent i = new Intent(this, ReaderActivity.class);
        i.putExtra(ReaderActivity.EXTRA_MANGA_ID, mangaId);
        i.putExtra(ReaderActivity.EXTRA_TITLE, detail.title);
        i.putIntegerArrayListExtra(ReaderActivity.EXTRA_CHAPTER_IDS, ids);
        i.putExtra(ReaderActivity.EXTRA_INDEX, index);
        i.putExtra(ReaderActivity.EXTRA_START_PAGE, startPage);
        startActivity(i);
    }

    @Override protected void onResume() {
        super.onResume();
        // Rereads the downloaded set each time the screen comes back, so chapters saved while away
        // show as saved.
        if (adapter != null) refreshDownloadState();
        // Reloads only once some detail exists, refreshing the chapter list and toggle states on
        // return.
        if (detail != null) load();
    }
}
