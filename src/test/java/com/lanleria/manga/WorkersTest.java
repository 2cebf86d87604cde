/*
 * Covers the heartbeat and the in-app update flow that home starts: the device report the server
 * records, the offer, download and hand-off of a newer build to the installer, and clean-up of
 * stored update files. Update files sit in the app's external "updates" folder as
 * nexmanga-<version code>.apk, which the tests create or inspect directly.
 */
package com.lanleria.manga;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanleria.manga.data.api.ApiClient;
import com.lanleria.manga.ui.HomeActivity;
import com.lanleria.manga.work.HeartbeatWorker;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 and 13: heartbeat and in-app update. */
public class WorkersTest extends AppTestBase {

    private static String dialogTitle() {
        TextView title = dialog().findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    @Test
    public void heartbeatSendsTheDeviceDescriptor() throws Exception {
        signIn("reader", "reader123");
        HeartbeatWorker.pingNow(app);
        waitFor(() -> backend.devices.size() == 1);
        Map<String, Object> device = backend.devices.values().iterator().next();
        // Version name "1.1" is the running build; user_id 1 is the signed-in reader.
        assertEquals("1.1", device.get("app_version"));
        assertEquals(1, device.get("user_id"));
        assertTrue(device.containsKey("model"));
    }

    @Test
    public void updateIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        signIn("reader", "reader123");
        HomeActivity home = start(HomeActivity.class, null);
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("Update available", dialogTitle());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Update ready".equals(dialogTitle()));

        File apk = new File(app.getExternalFilesDir("updates"), "nexmanga-3.apk");
        // The download must be complete: its length equals the size the version endpoint reports
        // for installed code 2, the running build.
        assertEquals(ApiClient.service(app).version(2).execute().body().data.size, apk.length());
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(900003);
        assertEquals("Version 1.2 downloaded", done.extras.getString(Notification.EXTRA_TEXT));

        // Install permission is granted first, so the second press can hand the file to the
        // installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent install;
        // Earlier starts may be queued, so started intents are drained until the ACTION_VIEW one,
        // whose data is the file as a FileProvider content URI.
        do install = shadowOf(home).getNextStartedActivity(); while (!Intent.ACTION_VIEW.equals(install.getAction()));
        assertEquals("content://com.lanleria.manga.fileprovider/updates/nexmanga-3.apk", install.getData().toString());
    }

    @Test
    public void oldApksAreRemovedAndADownloadedNewerOneIsOfferedWithoutTheServer() throws Exception {
        File dir = app.getExternalFilesDir("updates");
        // Code 2 is not newer than the running build, so its file is deleted; code 4 is kept and
        // offered as ready with the server stopped.
        Files.write(new File(dir, "nexmanga-2.apk").toPath(), new byte[]{1});
        Files.write(new File(dir, "nexmanga-4.apk").toPath(), new byte[]{1});
        backend.stop();
        start(HomeActivity.class, null);
        assertFalse(new File(dir, "nexmanga-2.apk").exists());
        assertTrue(new File(dir, "nexmanga-4.apk").exists());
        assertEquals("Update ready", dialogTitle());
    }

    @Test
    public void anInstalledUpdateIsNeitherOfferedNorAskedToInstallAgain() throws Exception {
        signIn("reader", "reader123");
        File apk = new File(app.getExternalFilesDir("updates"), "nexmanga-3.apk");
        Files.write(apk.toPath(), new byte[]{1});
        // Version 3 has been installed and is the build now running.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        start(HomeActivity.class, null);
        assertFalse(apk.exists());
        // The version call is let finish and its main-thread result is run, so a null dialog means
        // none was shown, not one still pending.
        waitFor(() -> ApiClient.rawClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog());
    }
}
