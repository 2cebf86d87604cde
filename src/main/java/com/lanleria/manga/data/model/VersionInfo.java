/*
 * Reply to an update check: availability, mandatory flag, changelog, target version name and code,
 * and the APK download address and size.
 */
package com.lanleria.manga.data.model;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {
    public boolean available;
    public boolean mandatory;
    public String changelog;
    @SerializedName("version_name") public String versionName;
    @SerializedName("version_code") public int versionCode;
    @SerializedName("apk_url") public String apkUrl;
    public long size;
}
