/*
 * Shows the pages of one chapter at a time from an ordered list of chapter ids passed in the
 * intent, and the previous and next buttons move through that list. loadChapter prefers a
 * downloaded copy, falls back to the server when online, and drops late network answers for a
 * chapter the reader has already left. Scrolling schedules a debounced save of the first visible
 * page, which is stored locally and also sent to the server when online, while onPause saves at
 * once. Progress is saved against the chapter actually on screen, which can lag behind the one
 * being requested.
 */
package com.lanleria.manga.ui.reader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanleria.manga.R;
import com.lanleria.manga.data.api.ApiClient;
import com.lanleria.manga.data.model.ApiResponse;
import com.lanleria.manga.data.model.ChapterPages;
import com.lanleria.manga.data.offline.DownloadedChapter;
import com.lanleria.manga.data.offline.OfflineDb;
import com.lanleria.manga.data.offline.OfflineStorage;
import com.lanleria.manga.data.offline.ReadingState;
import com.lanleria.manga.databinding.ActivityReaderBinding;
import com.lanleria.manga.util.Connectivity;
import com.lanleria.manga.util.InsetsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReaderActivity extends AppCompatActivity {

    public static final String EXTRA_MANGA_ID = "manga_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CHAPTER_IDS = "chapter_ids";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_START_PAGE = "start_page";

    private ActivityReaderBinding binding;
    private PageAdapter adapter;
    private LinearLayoutManager lm;

    /**
     * Copied from the intent in onCreate; mangaId, index and startPage default to 0 when absent.
     */
    private int mangaId;
    private String title;
    private List<Integer> chapterIds;
    private int index;
    /**
     * The page to jump to after the first load; the chapter buttons reset it to 0 so other
     * chapters open at the top.
     */
    private int startPage;
    /**
     * The chapter most recently requested, which may differ from shownChapterId while a network
     * load is pending.
     */
    private int currentChapterId;
    /** The chapter whose pages the list holds; progress is saved against it. */
    private int shownChapterId;

    /**
     * Bound to the main looper, so the delayed save runs on the UI thread where the layout manager
     * can be read.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable saveTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityReaderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Pad the bars and the page list for the system bar insets.
        InsetsUtil.padTop(binding.readerTop);
        InsetsUtil.padBottom(binding.readerBottom);
        InsetsUtil.padTopBottom(binding.pages);

        mangaId = getIntent().getIntExtra(EXTRA_MANGA_ID, 0);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        chapterIds = getIntent().getIntegerArrayListExtra(EXTRA_CHAPTER_IDS);
        // A missing list becomes empty, which loadChapter reports with a toast instead of indexing
        // into it.
        if (chapterIds == null) chapterIds = new ArrayList<>();
        index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        startPage = getIntent().getIntExtra(EXTRA_START_PAGE, 0);

        adapter = new PageAdapter();
        lm = new LinearLayoutManager(this);
        binding.pages.setLayoutManager(lm);
        binding.pages.setAdapter(adapter);

        binding.btnClose.setOnClickListener(v -> finish());
        binding.btnPrev.setOnClickListener(v -> {
            if (index > 0) { index--; startPage = 0; loadChapter(); }
        });
        binding.btnNext.setOnClickListener(v -> {
            if (index < chapterIds.size() - 1) { index++; startPage = 0; loadChapter(); }
        });

        // Every scroll event reschedules the save, so the save fires only once scrolling has
        // paused.
        binding.pages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                scheduleProgressSave();
            }
        });

        loadChapter();
    }

    private void loadChapter() {
        if (chapterIds.isEmpty()) {
            Toast.makeText(this, "No chapters", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before any loading; late answers for another chapter are checked against it.
        currentChapterId = chapterIds.get(index);
        binding.btnPrev.setEnabled(index > 0);
        binding.btnNext.setEnabled(index < chapterIds.size() - 1);
        updateOfflineBanner();

        // Prefer an offline copy when one exists.
        DownloadedChapter dc = OfflineDb.dao(this).chapter(currentChapterId);
        // A database row alone isn't enough: with no page files on disk the code falls through to
        // the offline check and the network.
        if (dc != null) {
            List<File> files = OfflineStorage.pages(this, mangaId, currentChapterId);
            if (!files.isEmpty()) {
                binding.progress.setVisibility(View.GONE);
                binding.chapterLabel.setText(title + "  ·  Ch. " + fmt(dc.number));
                adapter.setPages(files);
                shownChapterId = currentChapterId;
                scrollToStart();
                return;
            }
        }

        // With no local copy and no connection, the list is emptied and shownChapterId moves on,
        // so a save now records page 0 of this chapter and not the previous chapter's position.
        if (!Connectivity.isOnline(this)) {
            binding.progress.setVisibility(View.GONE);
            adapter.setPages(new ArrayList<>());
            shownChapterId = currentChapterId;
            Toast.makeText(this, R.string.not_available_offline, Toast.LENGTH_LONG).show();
            return;
        }

        binding.progress.setVisibility(View.VISIBLE);
        // Captured for the callback, where comparing it with currentChapterId tells whether
        // previous or next was pressed in the meantime.
        final int requestedId = currentChapterId;
        ApiClient.service(this).chapterPages(currentChapterId)
                .enqueue(new Callback<ApiResponse<ChapterPages>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<ChapterPages>> call,
                                           Response<ApiResponse<ChapterPages>> resp) {
                        // The reader has moved on to another chapter since this was asked for.
                        if (requestedId != currentChapterId) return;
                        binding.progress.setVisibility(View.GONE);
                        ApiResponse<ChapterPages> body = resp.body();
                        // On a bad answer the previous pages and shownChapterId stay as they were.
                        if (body == null || !body.ok || body.data == null) {
                            Toast.makeText(ReaderActivity.this, "Failed to load chapter",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        ChapterPages cp = body.data;
                        binding.chapterLabel.setText(title + "  ·  Ch. " + fmt(cp.number));
                        adapter.setPages(cp.pageUrls != null ? cp.pageUrls : new ArrayList<>());
                        // Only now does progress switch to the new chapter; until then scrolling
                        // keeps saving against the chapter whose pages are shown.
                        shownChapterId = requestedId;
                        scrollToStart();
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<ChapterPages>> call, Throwable t) {
                        if (requestedId != currentChapterId) return;
                        binding.progress.setVisibility(View.GONE);
                        binding.offlineBanner.setVisibility(View.VISIBLE);
                        // Pages from an earlier chapter may still be on screen and readable, so
                        // the toast appears only when the list is empty.
                        if (adapter.getItemCount() == 0) {
                            Toast.makeText(ReaderActivity.this,
                                    R.string.not_available_offline, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Clamps startPage to the last page, e.g. startPage 30 in a 20-page chapter scrolls to
     * position 19, while 0 or an empty list goes to the top.
     */
    private void scrollToStart() {
        if (startPage > 0 && adapter.getItemCount() > 0) {
            lm.scrollToPosition(Math.min(startPage, adapter.getItemCount() - 1));
        } else {
            binding.pages.scrollToPosition(0);
        }
    }

    private void updateOfflineBanner() {
        binding.offlineBanner.setVisibility(Connectivity.isOnline(this) ? View.GONE : View.VISIBLE);
    }

    private void scheduleProgressSave() {
        // Each call cancels the pending save and posts a new one 900 ms out, so a burst of scroll
        // events yields one save 900 ms after the last.
        if (saveTask != null) handler.removeCallbacks(saveTask);
        saveTask = this::saveProgress;
        handler.postDelayed(saveTask, 900);
    }

    private void saveProgress() {
        // 0 means no chapter has been shown yet, so there is nothing to record.
        if (shownChapterId == 0) return;
        int page = lm.findFirstVisibleItemPosition();
        // findFirstVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) when the list is
        // empty, and that is stored as page 0.
        if (page < 0) page = 0;

        // Always record locally so progress survives offline.
        ReadingState rs = new ReadingState();
        rs.mangaId = mangaId;
        rs.chapterId = shownChapterId;
        rs.pageIndex = page;
        rs.updatedAt = System.currentTimeMillis();
        OfflineDb.dao(this).putState(rs);

        if (!Connectivity.isOnline(this)) return;

        Map<String, Object> body = new HashMap<>();
        body.put("manga_id", mangaId);
        body.put("chapter_id", shownChapterId);
        body.put("page_index", page);
        // Both callbacks ignore the outcome, so the local record is the only copy this code
        // confirms.
        ApiClient.service(this).saveProgress(body)
                .enqueue(new Callback<ApiResponse<Object>>() {
                    @Override public void onResponse(Call<ApiResponse<Object>> c, Response<ApiResponse<Object>> r) { }
                    @Override public void onFailure(Call<ApiResponse<Object>> c, Throwable t) { }
                });
    }

    private String fmt(float n) {
        // Prints whole chapter numbers without a decimal, e.g. 12.0f gives "12" and 12.5f gives
        // "12.5".
        return n == Math.rint(n) ? String.valueOf((int) n) : String.valueOf(n);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves straight away instead of waiting for the delayed task, so leaving the reader keeps
        // the latest position.
        saveProgress();
    }
}
