package com.lanleria.manga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleria.manga.R;

/** View binding for layout/item_chapter.xml, written by hand in the form the binding plugin generates. */
public final class ItemChapterBinding {
    private final View rootView;
    public final TextView chapterTitle;
    public final TextView chapterMeta;
    public final LinearLayout rowText;
    public final ImageButton btnDownload;

    private ItemChapterBinding(View rootView) {
        this.rootView = rootView;
        chapterTitle = rootView.findViewById(R.id.chapterTitle);
        chapterMeta = rootView.findViewById(R.id.chapterMeta);
        rowText = rootView.findViewById(R.id.rowText);
        btnDownload = rootView.findViewById(R.id.btnDownload);
    }

    public View getRoot() { return rootView; }

    public static ItemChapterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new ItemChapterBinding(inflater.inflate(R.layout.item_chapter, parent, attachToParent));
    }
}
