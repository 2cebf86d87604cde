/*
 * Declares the backend's JSON endpoints for Retrofit. Every method returns a Call whose body is an
 * ApiResponse envelope around the typed payload, and nothing is sent until the caller executes or
 * enqueues it. Reads use GET, while login, logout, the favorite and readlist toggles, progress
 * saves, password changes, heartbeats and manga requests use POST, most of them with a loosely
 * typed map serialized as the JSON body.
 */
package com.lanleria.manga.data.api;

import com.lanleria.manga.data.model.ApiResponse;
import com.lanleria.manga.data.model.ChapterPages;
import com.lanleria.manga.data.model.LoginResult;
import com.lanleria.manga.data.model.MangaBrief;
import com.lanleria.manga.data.model.MangaDetail;
import com.lanleria.manga.data.model.User;
import com.lanleria.manga.data.model.VersionInfo;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** Retrofit interface mirroring the backend's JSON API. */
public interface ApiService {

    @GET("api/manga")
    Call<ApiResponse<List<MangaBrief>>> manga();

    /**
     * The int id is put into the URL path, so mangaDetail(42) requests api/manga/42.
     */
    @GET("api/manga/{id}")
    Call<ApiResponse<MangaDetail>> mangaDetail(@Path("id") int id);

    @GET("api/chapter/{id}")
    Call<ApiResponse<ChapterPages>> chapterPages(@Path("id") int id);

    @POST("api/login")
    Call<ApiResponse<LoginResult>> login(@Body Map<String, Object> body);

    @POST("api/logout")
    Call<ApiResponse<Object>> logout();

    @GET("api/me")
    Call<ApiResponse<User>> me();

    @GET("api/favorites")
    Call<ApiResponse<List<MangaBrief>>> favorites();

    @POST("api/favorite")
    Call<ApiResponse<Map<String, Object>>> toggleFavorite(@Body Map<String, Object> body);

    @GET("api/progress")
    Call<ApiResponse<List<Object>>> listProgress();

    @POST("api/progress")
    Call<ApiResponse<Object>> saveProgress(@Body Map<String, Object> body);

    @GET("api/readlist")
    Call<ApiResponse<List<MangaBrief>>> readlist();

    @POST("api/readlist")
    Call<ApiResponse<Map<String, Object>>> toggleReadlist(@Body Map<String, Object> body);

    @POST("api/password")
    Call<ApiResponse<Object>> changePassword(@Body Map<String, Object> body);

    /**
     * Sends the installed version code as the code query parameter, for example
     * api/version?code=17.
     */
    @GET("api/version")
    Call<ApiResponse<VersionInfo>> version(@Query("code") int installedCode);

    @POST("api/heartbeat")
    Call<ApiResponse<Map<String, Object>>> heartbeat(@Body Map<String, Object> body);

    @POST("api/request")
    Call<ApiResponse<Object>> requestManga(@Body Map<String, Object> body);
}
