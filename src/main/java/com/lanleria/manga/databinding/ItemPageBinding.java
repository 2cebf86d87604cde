package com.lanleria.manga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanleria.manga.R;

/** View binding for layout/item_page.xml, written by hand in the form the binding plugin generates. */
public final class ItemPageBinding {
    private final View rootView;
    public final ImageView page;

    private ItemPageBinding(View rootView) {
        this.rootView = rootView;
        page = rootView.findViewById(R.id.page);
    }

    public View getRoot() { return rootView; }

    public static ItemPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new ItemPageBinding(inflater.inflate(R.layout.item_page, parent, attachToParent));
    }
}
