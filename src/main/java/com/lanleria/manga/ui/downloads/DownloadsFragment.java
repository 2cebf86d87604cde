/*
 * Lists downloaded series from the offline DAO and handles the three row actions: picking a
 * chapter to read, toggling auto-download, and deleting all chapters or selected ones. Each
 * deletion removes files through OfflineStorage and then database rows through the DAO, and
 * afterwards calls reload. reload re-reads the list and updates the empty view and the offline
 * banner. dao and adapter are created in onViewCreated, and onResume reloads only once dao is set.
 */
package com.lanleria.manga.ui.downloads;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanleria.manga.data.offline.DownloadedChapter;
import com.lanleria.manga.data.offline.DownloadedManga;
import com.lanleria.manga.data.offline.OfflineDao;
import com.lanleria.manga.data.offline.OfflineDb;
import com.lanleria.manga.data.offline.OfflineStorage;
import com.lanleria.manga.databinding.FragmentDownloadsBinding;
import com.lanleria.manga.ui.reader.ReaderActivity;
import com.lanleria.manga.util.Connectivity;

import java.util.ArrayList;
import java.util.List;

public class DownloadsFragment extends Fragment implements DownloadAdapter.Listener {

    /**
     * View binding; it is null between onDestroyView and the next onCreateView.
     */
    private FragmentDownloadsBinding b;
    private OfflineDao dao;
    private DownloadAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        b = FragmentDownloadsBinding.inflate(inflater, container, false);
        return b.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The DAO must exist before the adapter is built, because the adapter queries chapter
        // counts from it while binding.
        dao = OfflineDb.dao(requireContext());
        adapter = new DownloadAdapter(dao, this);
        b.recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        b.recycler.setAdapter(adapter);
        reload();
    }

    /**
     * Reads every series again from the DAO. The offline banner reflects connectivity at the
     * moment of the call.
     */
    private void reload() {
        List<DownloadedManga> list = dao.allManga();
        adapter.setItems(list);
        b.empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        b.offlineBanner.setVisibility(Connectivity.isOnline(requireContext())
                ? View.GONE : View.VISIBLE);
    }

    // ---------------- actions ----------------

    @Override
    public void onOpen(DownloadedManga m) {
        List<DownloadedChapter> chs = dao.chapters(m.mangaId);
        if (chs.isEmpty()) { toast("No downloaded chapters"); return; }
        // ids and labels share indexes, so the dialog's "which" indexes ids too. Tapping the third
        // label sends index 2 together with the full id list.
        ArrayList<Integer> ids = new ArrayList<>();
        String[] labels = new String[chs.size()];
        for (int i = 0; i < chs.size(); i++) {
            ids.add(chs.get(i).chapterId);
            labels[i] = chs.get(i).label();
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(m.title != null ? m.title : "Chapters")
                .setItems(labels, (d, which) -> {
                    Intent i = new Intent(requireContext(), ReaderActivity.class);
                    i.putExtra(ReaderActivity.EXTRA_MANGA_ID, m.mangaId);
                    i.putExtra(ReaderActivity.EXTRA_TITLE, m.title);
                    i.putIntegerArrayListExtra(ReaderActivity.EXTRA_CHAPTER_IDS, ids);
                    i.putExtra(ReaderActivity.EXTRA_INDEX, which);
                    // A chapter chosen here always opens at page 0.
                    i.putExtra(ReaderActivity.EXTRA_START_PAGE, 0);
                    startActivity(i);
                })
                .setNegativeButton("Close", null)
                .show();
    }

    @Override
    public void onAuto(DownloadedManga m, boolean on) {
        // The choice is stored in the DAO first. The in-memory item is changed afterwards so the
        // row stays consistent with the stored value.
        dao.setAuto(m.mangaId, on);
        // The row's item too, so the switch shows the stored state when the row is bound again.
        m.autoDownload = on;
        toast(on ? "Auto-download on" : "Auto-download off");
    }

    @Override
    public void onManage(DownloadedManga m) {
        String[] opts = {"Delete all downloads", "Delete selected chapters"};
        new AlertDialog.Builder(requireContext())
                .setTitle(m.title != null ? m.title : "Manage")
                .setItems(opts, (d, which) -> {
                    // Index 0 is "Delete all downloads"; any other index is "Delete selected
                    // chapters".
                    if (which == 0) confirmDeleteAll(m); else deleteSelected(m);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void confirmDeleteAll(DownloadedManga m) {
        new AlertDialog.Builder(requireContext())
                .setTitle("Delete all?")
                .setMessage("Remove all downloaded chapters of \"" + m.title + "\"? "
                        + "Auto-download will be turned off.")
                .setPositiveButton("Delete", (d, w) -> {
                    // Files are removed first, then the chapter rows, then the series row. Once
                    // the series row is gone, reload drops the series from the list.
                    OfflineStorage.deleteManga(requireContext(), m.mangaId);
                    dao.deleteChaptersOfManga(m.mangaId);
                    dao.deleteManga(m.mangaId);
                    reload();
                    toast("Deleted");
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void deleteSelected(DownloadedManga m) {
        List<DownloadedChapter> chs = dao.chapters(m.mangaId);
        if (chs.isEmpty()) { toast("Nothing to delete"); return; }
        String[] labels = new String[chs.size()];
        // Every entry starts unchecked. The multi-choice callback keeps this array current, and
        // the Delete handler reads it against chs, the chapter list taken when the dialog opened.
        boolean[] checked = new boolean[chs.size()];
        for (int i = 0; i < chs.size(); i++) labels[i] = chs.get(i).label();

        new AlertDialog.Builder(requireContext())
                .setTitle("Select chapters to delete")
                .setMultiChoiceItems(labels, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("Delete", (d, w) -> {
                    int removed = 0;
                    for (int i = 0; i < chs.size(); i++) {
                        if (checked[i]) {
                            DownloadedChapter c = chs.get(i);
                            OfflineStorage.deleteChapter(
                                    requireContext(), m.mangaId, c.chapterId);
                            dao.deleteChapter(c.chapterId);
                            removed++;
                        }
                    }
                    // If nothing was checked, nothing is changed, no toast appears and the dialog
                    // just closes.
                    if (removed > 0) {
                        // Any manual delete cancels auto-download for this series.
                        dao.setAuto(m.mangaId, false);
                        // When the last chapter is removed, the series folder and series row go
                        // too. For example, with 3 chapters all selected, the count reaches 0 and
                        // the series leaves the list.
                        if (dao.chapterCount(m.mangaId) == 0) {
                            OfflineStorage.deleteManga(
                                    requireContext(), m.mangaId);
                            dao.deleteManga(m.mangaId);
                        }
                        reload();
                        toast("Deleted " + removed + " chapter(s); auto-download off");
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void toast(String s) {
        // Dialog callbacks can run after the fragment is detached, when getContext would be null,
        // so the toast is skipped then.
        if (isAdded()) Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // dao is null until onViewCreated has run. After that, every return to this screen
        // re-reads the downloads.
        if (dao != null) reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding so views of the destroyed hierarchy are not held.
        b = null;
    }
}
