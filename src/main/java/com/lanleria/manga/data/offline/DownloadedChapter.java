/*
 * Room row for a saved chapter, keyed by manga id and chapter id together; the chapter_id index
 * serves lookups by chapter alone.
 */
package com.lanleria.manga.data.offline;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;

@Entity(tableName = "chapters",
        primaryKeys = {"manga_id", "chapter_id"},
        indices = {@Index("chapter_id")})
public class DownloadedChapter {
    @ColumnInfo(name = "manga_id") public int mangaId;
    @ColumnInfo(name = "chapter_id") public int chapterId;
    public float number;
    public String title;
    @ColumnInfo(name = "page_count") public int pageCount;
    @ColumnInfo(name = "downloaded_at") public long downloadedAt;

    public String label() {
        if (title != null && !title.isEmpty()) return title;
        // The Object cast stops the conditional from widening the int back to float, which would
        // print Chapter 3.0.
        return "Chapter " + (number == Math.rint(number) ? (int) number : (Object) number);
    }
}
