/*
 * Room row for a manga kept offline, holding display fields, the auto-download flag and a
 * last-update time in epoch milliseconds.
 */
package com.lanleria.manga.data.offline;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "manga")
public class DownloadedManga {
    /**
     * Room treats an id of 0 as unset and assigns a new one on insert; any other id is stored as
     * given.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "manga_id") public int mangaId;
    public String title;
    public String slug;
    public String portrait;
    /** Whether new chapters should be downloaded automatically. */
    @ColumnInfo(name = "auto_download") public boolean autoDownload;
    @ColumnInfo(name = "updated_at") public long updatedAt;

    public DownloadedManga() {}

    public DownloadedManga(int mangaId, String title, String slug, String portrait) {
        this.mangaId = mangaId;
        this.title = title;
        this.slug = slug;
        this.portrait = portrait;
        this.updatedAt = System.currentTimeMillis();
    }
}
