/*
 * Full manga record that adds a description, favorite and readlist flags, chapters and saved
 * Progress to the brief fields; the snake_case Progress fields match JSON keys without
 * annotations.
 */
package com.lanleria.manga.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MangaDetail extends MangaBrief {
    public String description;
    public String author;
    public String status;
    @SerializedName("is_favorite") public boolean isFavorite;
    @SerializedName("in_readlist") public boolean inReadlist;
    public Progress progress;
    public List<Chapter> chapters;

    public static class Progress {
        public int chapter_id;
        public int page_index;
    }
}
