package com.lanleria.manga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import com.lanleria.manga.R;

/** View binding for layout/activity_detail.xml, written by hand in the form the binding plugin generates. */
public final class ActivityDetailBinding {
    private final View rootView;
    public final Toolbar toolbar;
    public final NestedScrollView scroll;
    public final RecyclerView chapters;
    public final Button btnContinue;
    public final Button btnFavorite;
    public final Button btnReadlist;
    public final Button btnDownloadAll;
    public final SwitchMaterial switchAuto;
    public final ProgressBar progress;
    public final TextView offlineBanner;
    public final TextView emptyChapters;
    public final TextView title;
    public final TextView author;
    public final TextView status;
    public final TextView description;
    public final ImageView cover;

    private ActivityDetailBinding(View rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        scroll = rootView.findViewById(R.id.scroll);
        chapters = rootView.findViewById(R.id.chapters);
        btnContinue = rootView.findViewById(R.id.btnContinue);
        btnFavorite = rootView.findViewById(R.id.btnFavorite);
        btnReadlist = rootView.findViewById(R.id.btnReadlist);
        btnDownloadAll = rootView.findViewById(R.id.btnDownloadAll);
        switchAuto = rootView.findViewById(R.id.switchAuto);
        progress = rootView.findViewById(R.id.progress);
        offlineBanner = rootView.findViewById(R.id.offlineBanner);
        emptyChapters = rootView.findViewById(R.id.emptyChapters);
        title = rootView.findViewById(R.id.title);
        author = rootView.findViewById(R.id.author);
        status = rootView.findViewById(R.id.status);
        description = rootView.findViewById(R.id.description);
        cover = rootView.findViewById(R.id.cover);
    }

    public View getRoot() { return rootView; }

    public static ActivityDetailBinding inflate(LayoutInflater inflater) {
        return new ActivityDetailBinding(inflater.inflate(R.layout.activity_detail, null, false));
    }
}
