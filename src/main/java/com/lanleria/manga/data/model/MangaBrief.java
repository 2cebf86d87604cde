/*
 * Manga list entry. isLocked and isPrivate are both false when privacy is null, and chapterCount
 * stays null when the key is absent.
 */
package com.lanleria.manga.data.model;

import com.google.gson.annotations.SerializedName;

public class MangaBrief {
    public int id;
    public String slug;
    public String title;
    public String portrait;
    public String privacy;
    @SerializedName("chapter_count") public Integer chapterCount;

    public boolean isLocked() { return "locked".equals(privacy); }
    public boolean isPrivate() { return "private".equals(privacy); }
}
