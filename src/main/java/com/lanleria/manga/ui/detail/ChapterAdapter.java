/*
 * Shows a list of chapters as rows, each with a title, a page-count line and a download button
 * whose look depends on whether the chapter's id is in the downloaded set. setItems and
 * setDownloaded replace their collections and redraw every row. Row clicks and download clicks go
 * to the two callbacks given at construction, and either callback may be null.
 */
package com.lanleria.manga.ui.detail;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanleria.manga.R;
import com.lanleria.manga.data.model.Chapter;
import com.lanleria.manga.databinding.ItemChapterBinding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.VH> {

    public interface OnClick { void onChapter(Chapter c); }
    public interface OnDownload { void onDownload(Chapter c); }

    private final List<Chapter> items = new ArrayList<>();
    /**
     * Chapter ids treated as saved offline; they are compared against Chapter.id when binding, and
     * only rows whose id appears here get the check icon.
     */
    private final Set<Integer> downloaded = new HashSet<>();
    private final OnClick onClick;
    private final OnDownload onDownload;

    public ChapterAdapter(OnClick onClick, OnDownload onDownload) {
        this.onClick = onClick;
        this.onDownload = onDownload;
    }

    public void setItems(List<Chapter> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setDownloaded(Set<Integer> ids) {
        downloaded.clear();
        // A null set simply empties the downloaded state.
        if (ids != null) downloaded.addAll(ids);
        notifyDataSetChanged();
    }

    static class VH extends RecyclerView.ViewHolder {
        final ItemChapterBinding vb;
        VH(ItemChapterBinding vb) { super(vb.getRoot()); this.vb = vb; }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemChapterBinding vb = ItemChapterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new VH(vb);
    }

    @Override
    public void onBindViewHolder(VH h, int position) {
        final Chapter c = items.get(position);
        h.vb.chapterTitle.setText(c.label());
        final boolean isDl = downloaded.contains(c.id);
        // For a 24-page chapter that is in the downloaded set this reads "24 pages · saved
        // offline".
        h.vb.chapterMeta.setText(c.pages + " pages" + (isDl ? " \u00b7 saved offline" : ""));

        h.vb.rowText.setOnClickListener(v -> { if (onClick != null) onClick.onChapter(c); });

        // Rows are recycled, so both branches set the icon, enabled flag, alpha and listener;
        // leaving any of these out would carry over the previous row's state.
        if (isDl) {
            h.vb.btnDownload.setImageResource(R.drawable.ic_check);
            h.vb.btnDownload.setEnabled(false);
            h.vb.btnDownload.setAlpha(0.6f);
            h.vb.btnDownload.setOnClickListener(null);
        } else {
            h.vb.btnDownload.setImageResource(R.drawable.ic_nav_download);
            h.vb.btnDownload.setEnabled(true);
            h.vb.btnDownload.setAlpha(1f);
            h.vb.btnDownload.setOnClickListener(v -> {
                if (onDownload != null) onDownload.onDownload(c);
                // Greys the button out right after the callback runs, and a later rebind resets it
                // from the downloaded set.
                h.vb.btnDownload.setEnabled(false);
                h.vb.btnDownload.setAlpha(0.6f);
            });
        }
    }

    @Override public int getItemCount() { return items.size(); }
}
