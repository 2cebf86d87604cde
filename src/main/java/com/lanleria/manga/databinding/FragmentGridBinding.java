package com.lanleria.manga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanleria.manga.R;

/** View binding for layout/fragment_grid.xml, written by hand in the form the binding plugin generates. */
public final class FragmentGridBinding {
    private final View rootView;
    public final TextView heading;
    public final TextView empty;
    public final RecyclerView recycler;
    public final SwipeRefreshLayout swipe;

    private FragmentGridBinding(View rootView) {
        this.rootView = rootView;
        heading = rootView.findViewById(R.id.heading);
        empty = rootView.findViewById(R.id.empty);
        recycler = rootView.findViewById(R.id.recycler);
        swipe = rootView.findViewById(R.id.swipe);
    }

    public View getRoot() { return rootView; }

    public static FragmentGridBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentGridBinding(inflater.inflate(R.layout.fragment_grid, parent, attachToParent));
    }
}
