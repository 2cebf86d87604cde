/*
 * Binds library cards in a grid. Each card shows the title, a chapter count with a lock or private
 * marker, and a cover loaded by Glide. A tap passes the card's MangaBrief to OnClick. setItems
 * replaces the whole list and redraws every card.
 */
package com.lanleria.manga.ui.library;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanleria.manga.R;
import com.lanleria.manga.data.model.MangaBrief;
import com.lanleria.manga.databinding.ItemMangaCardBinding;

import java.util.ArrayList;
import java.util.List;

public class MangaAdapter extends RecyclerView.Adapter<MangaAdapter.VH> {

    public interface OnClick { void onManga(MangaBrief m); }

    private final List<MangaBrief> items = new ArrayList<>();
    private final OnClick onClick;

    public MangaAdapter(OnClick onClick) { this.onClick = onClick; }

    public void setItems(List<MangaBrief> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup p, int vt) {
        ItemMangaCardBinding vb = ItemMangaCardBinding.inflate(LayoutInflater.from(p.getContext()), p, false);
        return new VH(vb);
    }

    @Override
    public void onBindViewHolder(VH h, int pos) {
        MangaBrief m = items.get(pos);
        h.vb.title.setText(m.title);
        // A null count shows as 0, and locked takes precedence over private. With 12 chapters, a
        // locked series shows "12 ch  🔒", and a private unlocked one shows "12 ch  • private".
        h.vb.meta.setText((m.chapterCount != null ? m.chapterCount : 0)
                + " ch" + (m.isLocked() ? "  🔒" : (m.isPrivate() ? "  • private" : "")));
        // The same placeholder drawable is used while the cover loads and when loading fails.
        // centerCrop fills the card's cover view.
        Glide.with(h.vb.cover.getContext())
                .load(m.portrait)
                .placeholder(R.drawable.bg_cover_placeholder)
                .error(R.drawable.bg_cover_placeholder)
                .centerCrop()
                .into(h.vb.cover);
        // The click listener is set again on each bind, so a recycled card reports the item now
        // bound to it.
        h.itemView.setOnClickListener(v -> { if (onClick != null) onClick.onManga(m); });
    }

    @Override
    public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        final ItemMangaCardBinding vb;
        VH(ItemMangaCardBinding vb) { super(vb.getRoot()); this.vb = vb; }
    }
}
