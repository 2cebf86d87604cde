package com.lanleria.manga.data;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.lanleria.manga.BuildConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers that describe the current device.
 */
public class DeviceUtil {

    public static String deviceId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "unknown";
    }

    /**
     * Builds a new map on each call. app_version and app_code come from BuildConfig, not from
     * the installed package.
     */
    public static Map<String, Object> descriptor(Context ctx) {
        Map<String, Object> d = new HashMap<>();
        d.put("device_id", deviceId(ctx));
        d.put("model", Build.MANUFACTURER + " " + Build.MODEL);
        d.put("os_version", Build.VERSION.RELEASE);
        d.put("app_version", BuildConfig.VERSION_NAME);
        d.put("app_code", BuildConfig.VERSION_CODE);
        return d;
    }
}
