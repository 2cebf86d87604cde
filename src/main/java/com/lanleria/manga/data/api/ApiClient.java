package com.lanleria.manga.data.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanleria.manga.BuildConfig;
import com.lanleria.manga.data.SessionManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit ApiService of the process. While signed in, every call carries the bearer
 * token that SessionManager holds at the moment the call is sent.
 */
public final class ApiClient {

    private ApiClient() {}

    /** System property that points the app at another backend, e.g. a local stand-in. */
    public static final String BASE_URL_PROPERTY = "nex.base_url";

    private static ApiService service;
    private static OkHttpClient raw;

    public static synchronized ApiService service(Context ctx) {
        if (service == null) {
            SessionManager session = SessionManager.get(ctx);
            OkHttpClient http = rawClient().newBuilder().addInterceptor(chain -> {
                Request req = chain.request();
                String token = session.token();
                if (token != null) req = req.newBuilder().header("Authorization", "Bearer " + token).build();
                return chain.proceed(req);
            }).build();
            Handler main = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_PROPERTY, BuildConfig.BASE_URL))
                    .client(http)
                    // Callbacks on the main thread, also where Retrofit does not detect Android.
                    .callbackExecutor(main::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }

    /** Plain client without the auth header, for streaming page images and update APKs. */
    public static synchronized OkHttpClient rawClient() {
        if (raw == null) raw = new OkHttpClient();
        return raw;
    }
}
