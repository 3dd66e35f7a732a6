/*
 * Builds, once from the application context, the values that all API requests share: a user agent
 * made from the app name, its version, the Android release and the device model; the application
 * id; the player API base URL; and a disk cache. createService builds API services on that base
 * URL.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.os.Build;

import com.fenvitor.player.library.R;

import java.io.File;

import okhttp3.Cache;

/**
 * What every API request shares: the user agent, the application id and the OkHttp cache.
 */
public class RetrofitUtils {
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes of disk cache.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    private static RetrofitUtils instance;

    private final String baseUrl;
    private final String userAgent;
    private final String appId;
    private final Cache retrofitCache;

    private RetrofitUtils(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // If the package info cannot be read, the version is empty, and the user agent reads
            // "Name/ (Android release; model)".
            version = "";
        }
        userAgent = context.getString(R.string.cfg_application_name) + "/" + version
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        appId = context.getString(R.string.cfg_application_id);
        baseUrl = context.getString(R.string.an_player_api);
        // Kept in a "retrofit" folder inside the app's cache directory, which the system may
        // clear.
        retrofitCache = new Cache(new File(context.getCacheDir(), "retrofit"), CACHE_SIZE);
    }

    public static void initialize(Context context) {
        if (instance == null) {
            // Uses the application context, so no activity is held by the singleton.
            instance = new RetrofitUtils(context.getApplicationContext());
        }
    }

    public static RetrofitUtils getInstance() {
        return instance;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getAppId() {
        return appId;
    }

    public Cache getRetrofitCache() {
        return retrofitCache;
    }

    /**
     * An API service on the player API, through ANRetrofit's client (ANRetrofit.init first).
     */
    public <T> T createService(Class<T> service) {
        // Each call builds a new ANRetrofit client on the base URL. Callers keep the service they
        // get, as the managers here do in their constructors.
        return new ANRetrofit.Builder<T>().baseUrl(baseUrl).setService(service).build().getService();
    }
}
