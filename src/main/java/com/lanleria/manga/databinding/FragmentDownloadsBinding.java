package com.lanleria.manga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanleria.manga.R;

/** View binding for layout/fragment_downloads.xml, written by hand in the form the binding plugin generates. */
public final class FragmentDownloadsBinding {
    private final View rootView;
    public final RecyclerView recycler;
    public final TextView empty;
    public final TextView offlineBanner;

    private FragmentDownloadsBinding(View rootView) {
        this.rootView = rootView;
        recycler = rootView.findViewById(R.id.recycler);
        empty = rootView.findViewById(R.id.empty);
        offlineBanner = rootView.findViewById(R.id.offlineBanner);
    }

    public View getRoot() { return rootView; }

    public static FragmentDownloadsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentDownloadsBinding(inflater.inflate(R.layout.fragment_downloads, parent, attachToParent));
    }
}
