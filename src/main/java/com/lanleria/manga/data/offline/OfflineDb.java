package com.lanleria.manga.data.offline;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/** Downloaded series, chapters and reading positions. One database per process. */
@Database(entities = {DownloadedManga.class, DownloadedChapter.class, ReadingState.class},
        version = 1, exportSchema = false)
public abstract class OfflineDb extends RoomDatabase {

    private static OfflineDb INSTANCE;

    public abstract OfflineDao offlineDao();

    public static synchronized OfflineDao dao(Context ctx) {
        if (INSTANCE == null) {
            // The screens read it on the main thread.
            INSTANCE = Room.databaseBuilder(ctx.getApplicationContext(), OfflineDb.class, "nex_offline.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return INSTANCE.offlineDao();
    }
}
