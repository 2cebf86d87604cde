package com.lanleria.manga;

import android.app.Application;

import com.lanleria.manga.util.ThemeManager;

public class NexApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity starts.
        ThemeManager.apply(this);
    }
}
