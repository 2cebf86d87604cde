package com.lanleria.manga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanleria.manga.R;

/** View binding for layout/activity_reader.xml, written by hand in the form the binding plugin generates. */
public final class ActivityReaderBinding {
    private final View rootView;
    public final LinearLayout readerTop;
    public final LinearLayout readerBottom;
    public final RecyclerView pages;
    public final Button btnClose;
    public final Button btnPrev;
    public final Button btnNext;
    public final TextView chapterLabel;
    public final ProgressBar progress;
    public final TextView offlineBanner;

    private ActivityReaderBinding(View rootView) {
        this.rootView = rootView;
        readerTop = rootView.findViewById(R.id.readerTop);
        readerBottom = rootView.findViewById(R.id.readerBottom);
        pages = rootView.findViewById(R.id.pages);
        btnClose = rootView.findViewById(R.id.btnClose);
        btnPrev = rootView.findViewById(R.id.btnPrev);
        btnNext = rootView.findViewById(R.id.btnNext);
        chapterLabel = rootView.findViewById(R.id.chapterLabel);
        progress = rootView.findViewById(R.id.progress);
        offlineBanner = rootView.findViewById(R.id.offlineBanner);
    }

    public View getRoot() { return rootView; }

    public static ActivityReaderBinding inflate(LayoutInflater inflater) {
        return new ActivityReaderBinding(inflater.inflate(R.layout.activity_reader, null, false));
    }
}
