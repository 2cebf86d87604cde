/*
 * Routes each launch to the home screen if SessionManager reports a login, otherwise to the login
 * screen, without showing a layout of its own.
 */
package com.lanleria.manga;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanleria.manga.data.SessionManager;
import com.lanleria.manga.ui.HomeActivity;
import com.lanleria.manga.ui.auth.LoginActivity;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        Class<?> next = SessionManager.get(this).isLoggedIn() ? HomeActivity.class : LoginActivity.class;
        startActivity(new Intent(this, next));
        // Finishing removes this routing step from the back stack, so Back does not return here.
        finish();
    }
}
