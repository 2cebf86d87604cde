/*
 * Checks for, downloads and installs newer APK builds of the app itself. checkAndPrompt reads the
 * running version code, deletes downloaded APKs at or below it, and then either offers an
 * already-downloaded newer file or asks the server. A positive server answer leads to
 * promptDownload, then download on a background thread, then promptInstall and install. The
 * version code parsed from each file name (nexmanga-<code>.apk) is the only state these steps
 * share, so download must write names in that format for cleanup and reuse to find them.
 */
package com.lanleria.manga.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.lanleria.manga.BuildConfig;
import com.lanleria.manga.data.api.ApiClient;
import com.lanleria.manga.data.model.ApiResponse;
import com.lanleria.manga.data.model.VersionInfo;
import com.lanleria.manga.util.Notifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * In-app APK updater.
 *
 * Flow:
 *  1. checkAndPrompt(activity) on every launch:
 *        - purge stale APKs in the updates dir (anything <= installed)
 *        - if a NEWER APK is already downloaded, prompt to install it
 *        - otherwise ask the server; if a newer version exists, prompt to download
 *  2. download() runs in the background; Notifier shows live progress in the shade.
 *  3. When the file is in, promptInstall() hands it to the system installer via
 *     FileProvider.
 *
 * Update files live in getExternalFilesDir("updates")/
 * named nexmanga-<versionCode>.apk, so cleanupOldApks can diff by version code.
 */
public final class UpdateManager {

    private UpdateManager() {}

    private static final String DIR = "updates";
    /**
     * Matches the whole file name only, because codeOf uses matches(); "nexmanga-41.apk.tmp"
     * yields no code.
     */
    private static final Pattern APK_CODE = Pattern.compile("nexmanga-(\\d+)\\.apk");

    /** Entry point — call once per launch from a foreground activity. */
    public static void checkAndPrompt(final Activity act) {
        final int installed = installedCode(act);
        // Cleanup runs before the lookup, so a file made stale by the build now running is deleted
        // rather than offered again.
        cleanupOldApks(act, installed);

        // A finished download on disk is offered without contacting the server; the network is
        // only queried when no newer file exists.
        File ready = findDownloadedNewerApk(act, installed);
        if (ready != null) {
            promptInstall(act, ready);
            return;
        }
        queryServer(act, installed);
    }

    // ----- server check -----

    private static void queryServer(final Activity act, final int installed) {
        ApiClient.service(act).version(installed)
                .enqueue(new Callback<ApiResponse<VersionInfo>>() {
            @Override public void onResponse(Call<ApiResponse<VersionInfo>> c,
                                             Response<ApiResponse<VersionInfo>> r) {
                // Retrofit delivers this callback on the main thread, possibly after the activity
                // has closed; the result is dropped then because a dialog cannot be shown on a
                // finishing activity.
                if (act.isFinishing()) return;
                ApiResponse<VersionInfo> body = r.body();
                if (body == null || body.data == null) return;
                VersionInfo v = body.data;
                // The version is compared again here, so a server answer with an equal or older
                // code, or without a URL, produces no prompt.
                if (v.available && v.apkUrl != null && v.versionCode > installed) {
                    promptDownload(act, v);
                }
            }
            @Override public void onFailure(Call<ApiResponse<VersionInfo>> c, Throwable t) {
                // Silently ignore — update check is best-effort.
            }
        });
    }

    private static void promptDownload(final Activity act, final VersionInfo v) {
        String msg = "Version " + v.versionName + " is available."
                + (v.changelog != null && !v.changelog.isEmpty() ? "\n\n" + v.changelog : "");
        // A mandatory update gets no Later button and cannot be dismissed by back or an outside
        // tap, leaving Update as the only choice.
        AlertDialog.Builder b = new AlertDialog.Builder(act)
                .setTitle("Update available")
                .setMessage(msg)
                .setPositiveButton("Update", (d, w) -> download(act, v))
                .setCancelable(!v.mandatory);
        if (!v.mandatory) b.setNegativeButton("Later", null);
        b.show();
    }

    // ----- background download -----

    private static void download(final Activity act, final VersionInfo v) {
        // The background thread passes this application context to Notifier, so notification calls
        // do not go through the activity.
        final Context app = act.getApplicationContext();
        final String fileName = "nexmanga-" + v.versionCode + ".apk";
        final File out = new File(act.getExternalFilesDir(DIR), fileName);
        if (out.exists()) {
            //noinspection ResultOfMethodCallIgnored
            out.delete();
        }

        // Adding the version code gives each version its own notification id; version 42 uses
        // 900042. The same id is reused by progress, done and cancel, so each call replaces the
        // previous one.
        final int notifId = 900000 + v.versionCode;
        Toast.makeText(act, "Downloading update…", Toast.LENGTH_SHORT).show();

        new Thread(() -> {
            try (okhttp3.Response resp = ApiClient.rawClient()
                    .newCall(new Request.Builder().url(v.apkUrl).build()).execute()) {
                if (!resp.isSuccessful() || resp.body() == null) {
                    // A non-2xx status or a missing body becomes an exception, so it takes the
                    // same cleanup path as a network error.
                    throw new Exception("HTTP " + resp.code());
                }
                // contentLength() is -1 when the server sends no length; the loop then skips
                // progress updates and the notification stays at 0%.
                long total = resp.body().contentLength();
                Notifier.progress(app, notifId, "Downloading update " + v.versionName, "0%", 100, 0);

                try (InputStream is = resp.body().byteStream();
                     FileOutputStream fos = new FileOutputStream(out)) {
                    byte[] buf = new byte[16384];
                    int n;
                    long done = 0;
                    int lastPct = -1;
                    while ((n = is.read(buf)) != -1) {
                        fos.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            // The multiplication is done in long before dividing, so large files
                            // do not overflow; 16384 bytes of 2,000,000 gives 1638400 / 2000000 =
                            // 0%.
                            int pct = (int) (done * 100 / total);
                            // Posting only when the whole percentage changes limits the download
                            // to at most 101 progress posts instead of one per 16 KiB chunk.
                            if (pct != lastPct) {
                                lastPct = pct;
                                Notifier.progress(app, notifId, "Downloading update " + v.versionName, pct + "%", 100, pct);
                            }
                        }
                    }
                }
                Notifier.done(app, notifId, "Update ready", "Version " + v.versionName + " downloaded");
                // Dialogs must be built on the main thread, and the activity may have finished
                // during the download, hence the hop and the check.
                act.runOnUiThread(() -> { if (!act.isFinishing()) promptInstall(act, out); });
            } catch (Exception e) {
                //noinspection ResultOfMethodCallIgnored
                out.delete();
                // The partial file was deleted just above, so findDownloadedNewerApk does not
                // offer it on a later launch; the progress notification is then removed.
                Notifier.cancel(app, notifId);
                act.runOnUiThread(() -> {
                    if (!act.isFinishing()) Toast.makeText(act, "Update download failed", Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    // ----- install -----

    private static void promptInstall(final Activity act, final File apk) {
        // Shown both after a fresh download and for a file found on launch; Later leaves the file
        // in place, so the next checkAndPrompt offers it again.
        new AlertDialog.Builder(act)
                .setTitle("Update ready")
                .setMessage("A new version has been downloaded. Install it now?")
                .setPositiveButton("Install", (d, w) -> install(act, apk))
                .setNegativeButton("Later", null)
                .show();
    }

    private static void install(Activity act, File apk) {
        // Android 8+ requires the user to allow installs from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !act.getPackageManager().canRequestPackageInstalls()) {
            try {
                // If the settings screen opens, installation stops here until a later launch. If
                // starting it throws, the code falls through and tries the installer anyway.
                act.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + act.getPackageName())));
                Toast.makeText(act, "Allow installs, then reopen the app to finish updating.", Toast.LENGTH_LONG).show();
                return;
            } catch (Exception ignored) {}
        }
        // The authority must match a FileProvider declared by the app with a path covering the
        // updates directory, otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", apk);
        // The read grant lets the system installer open the content URI, and NEW_TASK starts the
        // installer as its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        act.startActivity(intent);
    }

    // ----- housekeeping -----

    /** Delete any downloaded update APK whose version is <= the installed version. */
    public static void cleanupOldApks(Context ctx, int installed) {
        File dir = ctx.getExternalFilesDir(DIR);
        // getExternalFilesDir returns null when external storage is unavailable; nothing is
        // deleted then.
        if (dir == null || !dir.isDirectory()) return;
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            int code = codeOf(f.getName());
            // Names that do not match give -1 and are kept. With installed 40, nexmanga-38.apk and
            // nexmanga-40.apk are deleted and nexmanga-41.apk stays.
            if (code >= 0 && code <= installed) {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
        }
    }

    /** The highest-version downloaded APK that's newer than the installed build, or null. */
    private static File findDownloadedNewerApk(Context ctx, int installed) {
        File dir = ctx.getExternalFilesDir(DIR);
        if (dir == null || !dir.isDirectory()) return null;
        File[] files = dir.listFiles();
        if (files == null) return null;
        File best = null;
        // Starting at the installed code means only strictly newer files can win, and zero-length
        // files are skipped. With installed 40 and files 41, 42 and an empty 43, the result is the
        // 42 file.
        int bestCode = installed;
        for (File f : files) {
            int code = codeOf(f.getName());
            if (code > bestCode && f.length() > 0) {
                best = f;
                bestCode = code;
            }
        }
        return best;
    }

    /** The version code of the build that is running now. */
    private static int installedCode(Context ctx) {
        try {
            // If the package lookup fails, the version compiled into BuildConfig is used instead.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_CODE;
        }
    }

    private static int codeOf(String name) {
        Matcher m = APK_CODE.matcher(name);
        // For example, "nexmanga-41.apk" gives 41 and any name outside the pattern gives -1.
        return m.matches() ? Integer.parseInt(m.group(1)) : -1;
    }
}
