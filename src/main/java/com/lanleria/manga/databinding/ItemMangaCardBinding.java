package com.lanleria.manga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.manga.R;

/** View binding for layout/item_manga_card.xml, written by hand in the form the binding plugin generates. */
public final class ItemMangaCardBinding {
    private final View rootView;
    public final TextView title;
    public final TextView meta;
    public final ImageView cover;

    private ItemMangaCardBinding(View rootView) {
        this.rootView = rootView;
        title = rootView.findViewById(R.id.title);
        meta = rootView.findViewById(R.id.meta);
        cover = rootView.findViewById(R.id.cover);
    }

    public View getRoot() { return rootView; }

    public static ItemMangaCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new ItemMangaCardBinding(inflater.inflate(R.layout.item_manga_card, parent, attachToParent));
    }
}
