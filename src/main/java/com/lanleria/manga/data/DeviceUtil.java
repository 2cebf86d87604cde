package com.lanleria.manga.data;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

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
     * Builds a new map on each call. app_version and app_code are fixed literals, not read from
     * the installed package.
     */
    public static Map<String, Object> descriptor(Context ctx) {
        Map<String, Object> d = new HashMap<>();
        d.put("device_id", deviceId(ctx));
        d.put("model", Build.MANUFACTURER + " " + Build.MODEL);
        d.put("os_version", Build.VERSION.RELEASE);
        d.put("app_version", "1.1");
        d.put("app_code", 2);
        return d;
    }
}
