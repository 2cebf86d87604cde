package com.lanleria.manga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.lanleria.manga.R;

/** View binding for layout/activity_home.xml, written by hand in the form the binding plugin generates. */
public final class ActivityHomeBinding {
    private final View rootView;
    public final FrameLayout navHost;
    public final BottomNavigationView bottomNav;

    private ActivityHomeBinding(View rootView) {
        this.rootView = rootView;
        navHost = rootView.findViewById(R.id.nav_host);
        bottomNav = rootView.findViewById(R.id.bottomNav);
    }

    public View getRoot() { return rootView; }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        return new ActivityHomeBinding(inflater.inflate(R.layout.activity_home, null, false));
    }
}
