/*
 * Tests the home screen's library, favorites and readlist tabs against the test backend. It also
 * covers signing out when the backend rejects the saved token, and showing downloaded titles when
 * there is no network. Tabs are switched through the bottom navigation. Each switch puts a new
 * list view in place, so tests look the recycler up again after it.
 */
package com.lanleria.manga;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanleria.manga.data.SessionManager;
import com.lanleria.manga.data.api.ApiClient;
import com.lanleria.manga.ui.HomeActivity;
import com.lanleria.manga.ui.auth.LoginActivity;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Jobs 4 and 5: the library, favorites and readlist tabs. */
public class LibraryTest extends AppTestBase {

    @Test
    public void listsTitlesWithCountsAndMarksAndFiltersBySearch() throws Exception {
        signIn("reader", "reader123");
        HomeActivity home = start(HomeActivity.class, null);
        RecyclerView list = home.findViewById(R.id.recycler);
        // The backend serves three titles; the wait lets all of them arrive.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Star Harbor", rowText(list, 0, R.id.title));
        // The meta text shows the chapter count; rows 1 and 2 add a lock mark and a private mark.
        assertEquals("3 ch", rowText(list, 0, R.id.meta));
        assertEquals("1 ch  🔒", rowText(list, 1, R.id.meta));
        assertEquals("2 ch  • private", rowText(list, 2, R.id.meta));

        ((TextView) home.findViewById(R.id.search)).setText(" MOON");
        // Filtering happens on the text change itself, with no wait, and the leading space and
        // capitals of " MOON" do not stop the match.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Paper Moon", rowText(list, 0, R.id.title));
    }

    @Test
    public void rejectedSessionSignsOutToLogin() {
        // A token the backend does not accept is saved with no user, so only the backend's answer
        // can sign the user out.
        SessionManager.get(app).save("expired", null);
        HomeActivity home = start(HomeActivity.class, null);
        waitFor(home::isFinishing);
        // After the rejection the screen finishes, opens the login screen and clears the session.
        assertEquals(LoginActivity.class.getName(), nextActivity(home));
        assertFalse(SessionManager.get(app).isLoggedIn());
    }

    @Test
    public void offlineShowsDownloadedTitlesWithBanner() throws Exception {
        signIn("reader", "reader123");
        // With only Paper Moon downloaded and the device offline, the list holds just that title,
        // counting its downloaded chapter.
        downloaded(3, "Paper Moon", 301, 1, 2);
        offline();
        HomeActivity home = start(HomeActivity.class, null);
        RecyclerView list = home.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("1 ch", rowText(list, 0, R.id.meta));
        assertEquals(View.VISIBLE, home.findViewById(R.id.offlineBanner).getVisibility());
    }

    @Test
    public void favoritesAndReadlistListMarkedTitlesAndSayWhenOffline() throws Exception {
        signIn("reader", "reader123");
        // Series 2 is marked favorite and series 3 readlisted on the server before the screen
        // opens.
        ApiClient.service(app).toggleFavorite(Collections.singletonMap("manga_id", 2)).execute();
        ApiClient.service(app).toggleReadlist(Collections.singletonMap("manga_id", 3)).execute();
        HomeActivity home = start(HomeActivity.class, null);
        BottomNavigationView nav = home.findViewById(R.id.bottomNav);

        nav.setSelectedItemId(R.id.nav_favorites);
        // Waits until the favorites view, with its heading, is in place.
        waitFor(() -> home.findViewById(R.id.heading) != null);
        RecyclerView favorites = home.findViewById(R.id.recycler);
        waitFor(() -> favorites.getAdapter().getItemCount() == 1);
        assertEquals("Iron Garden", rowText(favorites, 0, R.id.title));

        nav.setSelectedItemId(R.id.nav_readlist);
        // The readlist tab puts a new list view in place, so this waits for a recycler that
        // differs from the favorites one.
        waitFor(() -> home.findViewById(R.id.recycler) != favorites);
        RecyclerView readlist = home.findViewById(R.id.recycler);
        waitFor(() -> readlist.getAdapter().getItemCount() == 1);
        assertEquals("Paper Moon", rowText(readlist, 0, R.id.title));
        assertEquals("Readlist", ((TextView) home.findViewById(R.id.heading)).getText().toString());

        // With the backend stopped but Connectivity still reporting a network, the failed fetch
        // shows the offline message in the empty view.
        backend.stop();
        nav.setSelectedItemId(R.id.nav_favorites);
        waitFor(() -> "You're offline. Connect to see this list.".equals(home.<TextView>findViewById(R.id.empty).getText().toString()));
    }
}
