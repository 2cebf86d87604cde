package com.lanleria.manga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanleria.manga.R;

/** View binding for layout/fragment_library.xml, written by hand in the form the binding plugin generates. */
public final class FragmentLibraryBinding {
    private final View rootView;
    public final RecyclerView recycler;
    public final SwipeRefreshLayout swipe;
    public final EditText search;
    public final TextView empty;
    public final TextView offlineBanner;

    private FragmentLibraryBinding(View rootView) {
        this.rootView = rootView;
        recycler = rootView.findViewById(R.id.recycler);
        swipe = rootView.findViewById(R.id.swipe);
        search = rootView.findViewById(R.id.search);
        empty = rootView.findViewById(R.id.empty);
        offlineBanner = rootView.findViewById(R.id.offlineBanner);
    }

    public View getRoot() { return rootView; }

    public static FragmentLibraryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentLibraryBinding(inflater.inflate(R.layout.fragment_library, parent, attachToParent));
    }
}
