package com.lanleria.manga.data.offline;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Where the user last was in a series: one row per manga. */
@Entity(tableName = "reading_state")
public class ReadingState {
    @PrimaryKey
    @ColumnInfo(name = "manga_id") public int mangaId;
    @ColumnInfo(name = "chapter_id") public int chapterId;
    @ColumnInfo(name = "page_index") public int pageIndex;
    @ColumnInfo(name = "updated_at") public long updatedAt;
}
