/*
 * Runs theme setup when the process starts and gives WorkManager a default configuration with no
 * custom settings.
 */
package com.lanleria.manga;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.lanleria.manga.util.ThemeManager;

public class NexApp extends Application implements Configuration.Provider {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so the theme is in place for
        // the first screen.
        ThemeManager.apply(this);
    }

    /** WorkManager initialises itself on demand from this configuration. */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
