/*
 * Keeps the login token and a cached copy of the user profile in one process-wide
 * SharedPreferences instance, encrypted with an AES-256 master key when the keystore allows it and
 * stored in a separate plain file otherwise. get creates the single instance on its first call.
 * save writes every field in one batch, and the getters read them back with defaults, so a cleared
 * session reads as logged out, user id 0, role user and name Reader.
 */
package com.lanleria.manga.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.lanleria.manga.data.model.User;

/** Persists the bearer token + cached profile in encrypted shared preferences. */
public class SessionManager {

    private static SessionManager INSTANCE;
    private final SharedPreferences prefs;

    private SessionManager(Context ctx) {
        // The application context is used so the singleton does not hold on to the Activity that
        // first called get.
        prefs = build(ctx.getApplicationContext());
    }

    public static synchronized SessionManager get(Context ctx) {
        if (INSTANCE == null) INSTANCE = new SessionManager(ctx);
        return INSTANCE;
    }

    private SharedPreferences build(Context app) {
        try {
            MasterKey key = new MasterKey.Builder(app)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            return EncryptedSharedPreferences.create(app, "nex_session", key,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Exception e) {
            // Fall back to plain prefs rather than crashing (e.g. keystore issues)
            return app.getSharedPreferences("nex_session_plain", Context.MODE_PRIVATE);
        }
    }

    public void save(String token, User user) {
        // With a null user, uid becomes 0 and putString of null removes the string keys, so later
        // reads fall back to their defaults.
        prefs.edit()
                .putString("token", token)
                .putInt("uid", user != null ? user.id : 0)
                .putString("username", user != null ? user.username : null)
                .putString("display_name", user != null ? user.displayName : null)
                .putString("role", user != null ? user.role : null)
                .apply();
    }

    public String token() { return prefs.getString("token", null); }
    public boolean isLoggedIn() { return token() != null; }
    public int userId() { return prefs.getInt("uid", 0); }
    public String displayName() { return prefs.getString("display_name", prefs.getString("username", "Reader")); }
    public String role() { return prefs.getString("role", "user"); }
    public boolean isAdmin() { return "admin".equals(role()); }

    public void clear() { prefs.edit().clear().apply(); }
}
