/*
 * Stores a theme choice of SYSTEM, LIGHT or DARK as an int in private shared preferences and maps
 * it to an AppCompat night mode. setMode writes the value and applies it immediately, while
 * apply(Context) re-applies whatever value is stored.
 */
package com.lanleria.manga.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

/** Persists the user's theme choice and applies it via AppCompatDelegate. */
public final class ThemeManager {

    private ThemeManager() {}

    private static final String PREFS = "nex_prefs";
    private static final String KEY = "theme_mode";

    public static final int SYSTEM = 0;
    public static final int LIGHT = 1;
    public static final int DARK = 2;

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getMode(Context ctx) {
        // With nothing stored, the mode is SYSTEM.
        return prefs(ctx).getInt(KEY, SYSTEM);
    }

    public static void setMode(Context ctx, int mode) {
        prefs(ctx).edit().putInt(KEY, mode).apply();
        // The editor's apply() writes asynchronously, so the theme switches before the value
        // reaches disk.
        apply(mode);
    }

    /** Applies the saved theme mode. */
    public static void apply(Context ctx) {
        apply(getMode(ctx));
    }

    private static void apply(int mode) {
        switch (mode) {
            case LIGHT: AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); break;
            case DARK:  AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES); break;
            // Any value other than LIGHT or DARK, including an unknown stored int, follows the
            // system setting; label uses the same fallback.
            default:    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    public static String label(int mode) {
        switch (mode) {
            case LIGHT: return "Light";
            case DARK:  return "Dark";
            default:    return "System default";
        }
    }
}
