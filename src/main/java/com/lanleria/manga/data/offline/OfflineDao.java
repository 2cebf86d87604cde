/*
 * Room queries over the offline manga, chapters and reading_state tables. Each put replaces an
 * existing row that has the same key. Deleting a manga leaves its chapter rows in place until
 * deleteChaptersOfManga runs.
 */
package com.lanleria.manga.data.offline;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface OfflineDao {

    /* ---------------- manga ---------------- */

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void putManga(DownloadedManga manga);

    @Query("SELECT * FROM manga WHERE manga_id = :id")
    DownloadedManga manga(int id);

    /**
     * Auto-download entries come first because 1 sorts before 0 in descending order, then titles
     * sort ignoring case, so apple comes before Banana.
     */
    @Query("SELECT * FROM manga ORDER BY auto_download DESC, title COLLATE NOCASE")
    List<DownloadedManga> allManga();

    @Query("SELECT * FROM manga WHERE auto_download = 1")
    List<DownloadedManga> autoManga();

    /**
     * Changes only the flag; calling putManga with a newly constructed DownloadedManga would
     * instead overwrite the flag with false.
     */
    @Query("UPDATE manga SET auto_download = :flag WHERE manga_id = :id")
    void setAuto(int id, boolean flag);

    @Query("DELETE FROM manga WHERE manga_id = :id")
    void deleteManga(int id);

    /* ---------------- chapters ---------------- */

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void putChapter(DownloadedChapter chapter);

    /**
     * Matches on chapter_id only and returns null when no row exists.
     */
    @Query("SELECT * FROM chapters WHERE chapter_id = :chapterId")
    DownloadedChapter chapter(int chapterId);

    /**
     * Highest number first, for example 12, 11.5, 11.
     */
    @Query("SELECT * FROM chapters WHERE manga_id = :mangaId ORDER BY number DESC")
    List<DownloadedChapter> chapters(int mangaId);

    @Query("SELECT chapter_id FROM chapters WHERE manga_id = :mangaId")
    List<Integer> chapterIds(int mangaId);

    @Query("SELECT COUNT(*) FROM chapters WHERE manga_id = :mangaId")
    int chapterCount(int mangaId);

    @Query("DELETE FROM chapters WHERE chapter_id = :chapterId")
    void deleteChapter(int chapterId);

    @Query("DELETE FROM chapters WHERE manga_id = :mangaId")
    void deleteChaptersOfManga(int mangaId);

    /* ---------------- reading state ---------------- */

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void putState(ReadingState state);

    @Query("SELECT * FROM reading_state WHERE manga_id = :mangaId")
    ReadingState state(int mangaId);
}
