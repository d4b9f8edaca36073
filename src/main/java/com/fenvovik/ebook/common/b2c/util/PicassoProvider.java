/*
 * Builds one shared Picasso image loader whose downloads go through an OkHttp client with a 500 MB
 * disk cache in a "responses" folder under the app cache directory. getPicasso creates it lazily
 * under the class lock, and the constructor stores the loader in the static field, so the provider
 * object itself is dropped.
 */
package com.fenvovik.ebook.common.b2c.util;

import android.content.Context;
import android.util.Log;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class PicassoProvider {
    private File cacheDirectory;
    private static Picasso picassoInstance;
    private OkHttpClient httpClient;
    private int cacheSize = 500 * 1024 * 1024; // 500MB

    private static final Interceptor cacheControlInterceptor;

    static {
        // 1년 동안 캐시 유지
        final int cacheTime = 60 * 60 * 24 * 365;
        // As a network interceptor this rewrites every network response's Cache-Control to
        // max-age=31536000 (60·60·24·365 seconds), so the cache treats images as fresh for a year
        // whatever the server sent.
        cacheControlInterceptor = chain -> chain.proceed(chain.request()).newBuilder()
                .header("Cache-Control", "max-age=" + cacheTime)
                .build();
    }

    private PicassoProvider(Context context) {
        cacheDirectory = new File(context.getCacheDir(), "responses");
        Cache httpCache = new Cache(cacheDirectory, (long) cacheSize);
        Log.d("httpCacheDirectory", cacheDirectory.toString());

        httpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(cacheControlInterceptor)
                .cache(httpCache)
                .build();

        picassoInstance = new Picasso.Builder(context).downloader(new OkHttp3Downloader(httpClient)).build();
    }

    public static synchronized Picasso getPicasso(Context context) {
        // Only the first caller's context decides the cache directory, and later contexts are
        // ignored.
        if (picassoInstance == null) {
            new PicassoProvider(context);
        }
        return picassoInstance;
    }
}
