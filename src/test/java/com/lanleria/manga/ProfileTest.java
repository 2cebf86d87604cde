/*
 * Drives the profile tab of HomeActivity: showing the user fetched from the server, choosing a
 * theme, changing the password, requesting a title and signing out. Each test signs in, then
 * profile() opens home, closes the update offer it shows at start and switches to the profile tab.
 * submit() then fills a dialog's EditTexts in layout order and presses its positive button.
 */
package com.lanleria.manga;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.WorkInfo;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanleria.manga.data.SessionManager;
import com.lanleria.manga.data.api.ApiClient;
import com.lanleria.manga.ui.HomeActivity;
import com.lanleria.manga.ui.auth.LoginActivity;
import com.lanleria.manga.util.ThemeManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 11: the profile tab. */
public class ProfileTest extends AppTestBase {

    private HomeActivity profile() {
        HomeActivity home = start(HomeActivity.class, null);
        // The update offer appears on every start of home, so it is closed before the profile's
        // own dialogs are opened and looked up.
        waitFor(() -> dialog() != null); // the update offer
        dialog().dismiss();
        ((BottomNavigationView) home.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.nav_profile);
        waitFor(() -> home.findViewById(R.id.btnLogout) != null);
        return home;
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Collects EditTexts depth-first in child order, so the nth value passed to submit() lands in
     * the nth field; in the password dialog, the first field is the current password and the
     * second the new one.
     */
    private static List<EditText> fields(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fields(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** Opens the dialog behind a button, fills its fields and presses its positive button. */
    private static void submit(HomeActivity home, int button, String... values) {
        home.findViewById(button).performClick();
        AlertDialog d = dialog();
        List<EditText> f = fields(d.getWindow().getDecorView(), new ArrayList<>());
        for (int i = 0; i < values.length; i++) f.get(i).setText(values[i]);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void showsUserRefreshedFromServerAndSavesThemeChoice() throws Exception {
        signIn("admin", "admin123");
        SessionManager session = SessionManager.get(app);
        // Re-saving the token with null as the second value keeps the session but drops what
        // sign-in stored with it, so the name awaited below has to come from a fresh server call.
        session.save(session.token(), null);
        HomeActivity home = profile();
        waitFor(() -> text(home, R.id.name).equals("Ada Admin"));
        assertEquals("admin", text(home, R.id.role));

        home.findViewById(R.id.btnTheme).performClick();
        AlertDialog d = dialog();
        // List positions equal the ThemeManager mode constants, so SYSTEM is checked before any
        // choice and picking item 2 must store DARK and set the night mode to MODE_NIGHT_YES.
        assertEquals(ThemeManager.SYSTEM, d.getListView().getCheckedItemPosition());
        assertEquals("Dark", d.getListView().getAdapter().getItem(2));
        clickItem(d, 2);
        assertEquals(ThemeManager.DARK, ThemeManager.getMode(app));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void changesPasswordAndRequestsTitleRefusingEmptyFields() throws Exception {
        signIn("reader", "reader123");
        HomeActivity home = profile();
        submit(home, R.id.btnChangePassword, "reader123");
        assertEquals("Fill in both passwords", toast());
        submit(home, R.id.btnChangePassword, "nope", "n3w");
        waitFor(() -> "Current password is wrong".equals(toast()));
        submit(home, R.id.btnChangePassword, "reader123", "n3w");
        waitFor(() -> "Password changed".equals(toast()));
        signIn("reader", "n3w");

        // Whitespace alone counts as empty, so the toast appears without waiting and no request
        // reaches the server; that is why requests.get(0) below is "Blue Lagoon".
        submit(home, R.id.btnRequest, "  ");
        assertEquals("Enter a title", toast());
        submit(home, R.id.btnRequest, "Blue Lagoon");
        waitFor(() -> "Request sent".equals(toast()));
        assertEquals("Blue Lagoon", backend.requests.get(0).get("title"));
    }

    @Test
    public void signOutEndsSessionStopsHeartbeatAndOpensLogin() throws Exception {
        signIn("reader", "reader123");
        String token = SessionManager.get(app).token();
        HomeActivity home = profile();
        home.findViewById(R.id.btnLogout).performClick();
        waitFor(home::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextActivity(home));
        assertFalse(SessionManager.get(app).isLoggedIn());
        assertEquals(WorkInfo.State.CANCELLED, work("nex-heartbeat").get(0).getState());
        // Putting the old token back and calling me gives 401, which shows that sign-out ended the
        // session on the server and not only on the device.
        SessionManager.get(app).save(token, null);
        assertEquals(401, ApiClient.service(app).me().execute().code());
    }
}
