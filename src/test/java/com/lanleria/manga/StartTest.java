/*
 * Checks the app's entry path: the theme applied when the application is created, and MainActivity
 * routing to login or home by sign-in state. It also covers the login form's own checks and server
 * errors, and home's bottom-navigation tabs, background work and update offer.
 */
package com.lanleria.manga;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanleria.manga.data.SessionManager;
import com.lanleria.manga.ui.HomeActivity;
import com.lanleria.manga.ui.auth.LoginActivity;
import com.lanleria.manga.ui.downloads.DownloadsFragment;
import com.lanleria.manga.ui.library.LibraryFragment;
import com.lanleria.manga.ui.lists.MangaListFragment;
import com.lanleria.manga.ui.profile.ProfileFragment;
import com.lanleria.manga.util.ThemeManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 1 to 3: start, sign in, home. */
public class StartTest extends AppTestBase {

    @Test
    public void startAppliesThemeAndRoutesByLoginState() throws Exception {
        // The stored mode is DARK while the delegate follows the system, so only app.onCreate()
        // can account for MODE_NIGHT_YES afterwards.
        ThemeManager.setMode(app, ThemeManager.DARK);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        MainActivity main = start(MainActivity.class, null);
        // When signed out, MainActivity starts login and finishes itself; after signIn, a new
        // MainActivity goes to home instead.
        assertEquals(LoginActivity.class.getName(), nextActivity(main));
        assertTrue(main.isFinishing());
        signIn("reader", "reader123");
        assertEquals(HomeActivity.class.getName(), nextActivity(start(MainActivity.class, null)));
    }

    @Test
    public void signInRefusesEmptyFieldsShowsServerErrorThenOpensHome() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        TextView user = login.findViewById(R.id.inputUsername), password = login.findViewById(R.id.inputPassword);
        user.setText("reader");
        // With the password empty the form refuses the attempt without waiting for anything, so
        // the toast is asserted at once and the button must stay enabled for another try.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter your username and password", toast());
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());

        password.setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // A wrong password needs the server's answer, so the toast is awaited, and the session
        // must still be signed out.
        waitFor(() -> "Wrong username or password".equals(toast()));
        assertFalse(SessionManager.get(app).isLoggedIn());

        password.setText("reader123");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), nextActivity(login));
        // The display name is kept from the user returned by the successful sign-in.
        assertEquals("Rin Reader", SessionManager.get(app).displayName());
        // pingNow sends the device at once.
        waitFor(() -> backend.devices.size() == 1);
    }

    @Test
    public void homeShowsEachTabAndStartsWorkersAndUpdateCheck() throws Exception {
        signIn("reader", "reader123");
        HomeActivity home = start(HomeActivity.class, null);
        BottomNavigationView nav = home.findViewById(R.id.bottomNav);
        assertTrue(tab(home) instanceof LibraryFragment);
        nav.setSelectedItemId(R.id.nav_favorites);
        // Favorites and readlist share MangaListFragment and are told apart only by its "type"
        // argument.
        assertEquals(MangaListFragment.FAVORITES, tab(home).requireArguments().getString("type"));
        nav.setSelectedItemId(R.id.nav_readlist);
        assertEquals(MangaListFragment.READLIST, tab(home).requireArguments().getString("type"));
        nav.setSelectedItemId(R.id.nav_downloads);
        assertTrue(tab(home) instanceof DownloadsFragment);
        nav.setSelectedItemId(R.id.nav_profile);
        assertTrue(tab(home) instanceof ProfileFragment);

        assertEquals(1, work("nex-heartbeat").size());
        assertEquals(1, work("nex-autodl").size());
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("Update available", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    private static Fragment tab(HomeActivity home) {
        // waitFor with a condition that is already true is used only to let pending main-thread
        // work run, so the fragment swap started by setSelectedItemId is done before
        // findFragmentById.
        waitFor(() -> true);
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_host);
    }
}
