/*
 * Shows one row per downloaded series, with its title, the number of chapters stored offline, an
 * auto-download switch and a manage button. The adapter never writes to storage: each user action
 * is passed to the Listener with the row's own DownloadedManga object. setItems replaces the whole
 * list and redraws every row.
 */
package com.lanleria.manga.ui.downloads;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanleria.manga.data.offline.DownloadedManga;
import com.lanleria.manga.data.offline.OfflineDao;
import com.lanleria.manga.databinding.ItemDownloadBinding;

import java.util.ArrayList;
import java.util.List;

/** Rows of downloaded series with an auto-download toggle + Manage action. */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.VH> {

    /**
     * Each callback receives the same object that is held in items, so a receiver that changes its
     * fields changes what the next bind shows.
     */
    public interface Listener {
        void onOpen(DownloadedManga m);
        void onAuto(DownloadedManga m, boolean enabled);
        void onManage(DownloadedManga m);
    }

    private final List<DownloadedManga> items = new ArrayList<>();
    private final OfflineDao dao;
    private final Listener listener;

    public DownloadAdapter(OfflineDao dao, Listener listener) {
        this.dao = dao;
        this.listener = listener;
    }

    public void setItems(List<DownloadedManga> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup p, int vt) {
        ItemDownloadBinding vb = ItemDownloadBinding.inflate(
                LayoutInflater.from(p.getContext()), p, false);
        return new VH(vb);
    }

    @Override
    public void onBindViewHolder(VH h, int pos) {
        DownloadedManga m = items.get(pos);
        // The count is queried from the DAO each time a row is bound, not taken from the item, so
        // it reflects deletions made since the list was loaded.
        int count = dao.chapterCount(m.mangaId);
        // A series without a title falls back to its id, e.g. mangaId 42 shows "#42".
        h.vb.title.setText(m.title != null ? m.title : ("#" + m.mangaId));
        h.vb.meta.setText(count + " chapter(s) offline");

        // avoid feedback loop when recycling
        h.vb.switchAuto.setOnCheckedChangeListener(null);
        h.vb.switchAuto.setChecked(m.autoDownload);
        h.vb.switchAuto.setOnCheckedChangeListener((btn, checked) -> {
            // Only changes made by a touch on the switch are forwarded, so a check state set in
            // code does not count as a user toggle.
            if (btn.isPressed() && listener != null) listener.onAuto(m, checked);
        });

        h.vb.rowText.setOnClickListener(v -> {
            if (listener != null) listener.onOpen(m);
        });
        // Listeners are set again on every bind so that a recycled row acts on its current item,
        // not on the series it showed before.
        h.vb.btnManage.setOnClickListener(v -> {
            if (listener != null) listener.onManage(m);
        });
    }

    @Override public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        final ItemDownloadBinding vb;
        VH(ItemDownloadBinding vb) { super(vb.getRoot()); this.vb = vb; }
    }
}
