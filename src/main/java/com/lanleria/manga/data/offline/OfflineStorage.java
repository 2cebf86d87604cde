package com.lanleria.manga.data.offline;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Downloaded pages live in files/offline/<mangaId>/<chapterId>/<n>.img, pages numbered from 1. */
public final class OfflineStorage {

    private OfflineStorage() {}

    private static File mangaDir(Context ctx, int mangaId) {
        return new File(new File(ctx.getFilesDir(), "offline"), String.valueOf(mangaId));
    }

    public static File chapterDir(Context ctx, int mangaId, int chapterId) {
        return new File(mangaDir(ctx, mangaId), String.valueOf(chapterId));
    }

    public static File pageFile(File dir, int n) {
        return new File(dir, n + ".img");
    }

    /** The chapter's page files in page order; empty when there are none. */
    public static List<File> pages(Context ctx, int mangaId, int chapterId) {
        File dir = chapterDir(ctx, mangaId, chapterId);
        List<File> out = new ArrayList<>();
        for (int n = 1; pageFile(dir, n).isFile(); n++) out.add(pageFile(dir, n));
        return out;
    }

    public static void deleteChapter(Context ctx, int mangaId, int chapterId) {
        delete(chapterDir(ctx, mangaId, chapterId));
    }

    public static void deleteManga(Context ctx, int mangaId) {
        delete(mangaDir(ctx, mangaId));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        //noinspection ResultOfMethodCallIgnored
        f.delete();
    }
}
