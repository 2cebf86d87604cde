/*
 * Page list for one chapter, with Gson mapping snake_case JSON keys such as page_urls and
 * page_tokens onto camelCase fields.
 */
package com.lanleria.manga.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChapterPages {
    @SerializedName("chapter_id") public int chapterId;
    @SerializedName("manga_id") public int mangaId;
    public float number;
    public String title;
    @SerializedName("page_urls") public List<String> pageUrls;
    @SerializedName("page_tokens") public List<String> pageTokens;
}
