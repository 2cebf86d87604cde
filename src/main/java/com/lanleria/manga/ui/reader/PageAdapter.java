/*
 * Turns a list of page sources into a vertical stack of image views, one per page, loading each
 * through Glide, which accepts both URL strings and File objects as models.
 */
package com.lanleria.manga.ui.reader;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanleria.manga.databinding.ItemPageBinding;

import java.util.ArrayList;
import java.util.List;

/** Renders one item per page. Supports remote URLs (strings) and local files. */
public class PageAdapter extends RecyclerView.Adapter<PageAdapter.VH> {

    /**
     * Typed as Object so remote URLs and local files can share one list, and each entry is passed
     * to Glide unchanged.
     */
    private final List<Object> items = new ArrayList<>();

    /**
     * Copies the entries into its own list, so later changes to the caller's list don't affect it;
     * null clears the pages.
     */
    public void setPages(List<?> pages) {
        items.clear();
        if (pages != null) items.addAll(pages);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemPageBinding vb = ItemPageBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new VH(vb);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Set again on every bind because holders are reused across positions.
        holder.vb.page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(holder.vb.page.getContext())
                .load(items.get(position))
                .fitCenter()
                .into(holder.vb.page);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        final ItemPageBinding vb;
        VH(@NonNull ItemPageBinding vb) { super(vb.getRoot()); this.vb = vb; }
    }
}
