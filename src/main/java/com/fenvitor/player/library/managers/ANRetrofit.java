/*
 * Builds Retrofit service clients that share one OkHttp client, which init creates, so init must
 * run before any Builder.build because build hands that static client to Retrofit. Each request
 * first passes HeadersInterceptor, which sets identity, app, language and app-state headers. It
 * then passes the application interceptor, which can answer the first GET for some station,
 * application, layout, channel or ad paths straight from the HTTP cache. When a GET throws or
 * returns a non-success code, that interceptor retries it from the cache. The one-shot cache flags
 * live in a static map that every built client shares.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.model.Event;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Custom Retrofit client builder that can build a retrofit client with any service.
 * It also adds a cache layer on GET requests so that player can work offline
 *
 * @param <T>  client class (service type)
 */
public class ANRetrofit<T>  {
    private final static String TAG = "ANRetrofit";

    /**
     * Set once by Builder.build from retrofit.create; the constructor does not touch it.
     */
    private T service;
    /**
     * Created once by init and shared by every service built afterwards; the application
     * interceptor also reads it to log connection-pool counts.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Maps a path segment to whether a matching GET may still be answered cache-first; every flag
     * starts true and is set false on first use, and init only rebuilds the map while it is null,
     * so a cleared flag stays false.
     */
    private static Map<String, Boolean> cacheMap;

    private static final String ADS_PATH_SEGMENT = "ads";
    private static final String LAYOUT_PATH_SEGMENT = "layout";
    private static final String CHANNELS_PATH_SEGMENT = "channels";
    private static final String APPLICATIONS_PATH_SEGMENT = "applications";
    private static final String STATIONS_PATH_SEGMENT = "stations";

    /**
     * Network interceptor that passes every request through unchanged
     */
    private static Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = chain -> chain.proceed(chain.request());

    /**
     * Application interceptor that serves selected GET requests from the cache once
     * and falls back to the cache when a GET request fails
     */
    private static Interceptor REWRITE_APPLICATION_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = null;
            boolean networkFailure;
            IOException networkException = null;

            Request originalRequest = chain.request();

            Log.d(TAG, "application intercept "+originalRequest.method()+": "+originalRequest.url().url().toString());

            // shouldLoadFromCache if flag
            if (originalRequest.method().equals("GET") && shouldLoadFromCacheForRequest(originalRequest)) {

                // get this data from CACHE before trying to get data from a connection
                Request request = originalRequest.newBuilder()
                        .header("Cache-Control", getOfflineCacheControl())
                        .build();
                // With only-if-cached, OkHttp answers from its cache without going to the network;
                // on a miss it returns an unsuccessful 504 response, so control falls through to
                // the normal network attempt.
                response = chain.proceed(request);
                if (response.isSuccessful()) return response;
            }

            try {
                Log.d(TAG, "connection pool status " + okHttpClient.connectionPool().connectionCount() + "-" + okHttpClient.connectionPool().idleConnectionCount());

                // The unmodified request goes to the network here, carrying the headers
                // HeadersInterceptor already set.
                response = chain.proceed(originalRequest);
                if (response != null) {
                    Log.d(TAG, "response code=" + response.code() + ": " + originalRequest.url().url().toString());
                }
                // A non-2xx reply counts as failure too, so a GET that gets, say, a 500 is retried
                // from the cache below.
                networkFailure = !response.isSuccessful();
            } catch (IOException e) {
                // Kept so a non-GET request with no response can rethrow the original error, for
                // example a read timeout after the 5-second limit set in init.
                networkException = e;
                e.printStackTrace();
                networkFailure = true;
            }

            if (!networkFailure) {
                return response;
            }

            // try load from cache? only for GETs
            if (originalRequest.method().equals("GET")) {
                Log.d(TAG, "application intercept try from cache");
                // An error response is closed first: OkHttp makes no new request past an open one.
                if (response != null) {
                    response.close();
                }
                // Cleared so a failed cache call cannot leave the closed error response behind.
                response = null;
                Profiler.getInstance().stop("application:load");

                // get resource from cache
                Request request = originalRequest.newBuilder()
                        .header("Cache-Control", getOfflineCacheControl())
                        .build();
                // If the cache has no entry, this returns an unsuccessful cache-miss response rather
                // than throwing.
                response = chain.proceed(request);
            } else {
                // Non-GET requests never use the cache: an unsuccessful response goes back to the
                // caller unchanged.
                if (response != null) {
                    return response;
                } // non-GET without any response: rethrow the network error
                else {
                    throw networkException;
                }
            }

            // For a GET this is the cache response, which is itself unsuccessful when nothing was
            // cached; the earlier network error or error response is not returned.
            return response;
        }

        // Cache-first applies only when profile caching is on and the URL has a known shape:
        // /api/stations/42 (3 segments) can claim stations or applications, and
        // /api/stations/42/layout (4 segments) can claim layout, channels or ads. The || chain
        // stops at the first claimed flag, so one request uses up at most one flag.
        private boolean shouldLoadFromCacheForRequest(Request request) {
            boolean shouldCache = false;
            if(!ProfileManager.getInstance().isCacheRequestsEnabled()) {
                return shouldCache;
            }

            List<String> pathSegments = request.url().pathSegments();
            if (pathSegments.size() == 3) {
                shouldCache = checkPathSegment(pathSegments, STATIONS_PATH_SEGMENT);
                shouldCache = shouldCache || checkPathSegment(pathSegments, APPLICATIONS_PATH_SEGMENT);
            } else if (pathSegments.size() == 4 && pathSegments.contains(STATIONS_PATH_SEGMENT)) {
                shouldCache = checkPathSegment(pathSegments, LAYOUT_PATH_SEGMENT);
                shouldCache = shouldCache || checkPathSegment(pathSegments, CHANNELS_PATH_SEGMENT);
                shouldCache = shouldCache || checkPathSegment(pathSegments, ADS_PATH_SEGMENT);
            }
            return shouldCache;
        }

        private synchronized boolean checkPathSegment(List<String> segments, String pathSegment) {
            // Synchronized on the interceptor, so reading and clearing a flag is one step and two
            // concurrent requests cannot both claim it; the get never returns null here because
            // initCacheMap puts all five segments.
            if (cacheMap.get(pathSegment) && segments.contains(pathSegment)) {
                // Put it as false so that it cannot be a cause of another pull
                cacheMap.put(pathSegment, false);
                return true;
            }
            return false;
        }
    };


    /**
     * The class argument is not stored; the service arrives later through setService.
     */
    private ANRetrofit(Class<T> tClass) {
    }

    public T getService() {
        return service;
    }

    private void setService(T service) {
        this.service = service;
    }

    /**
     * A max-stale of 999,999,999 seconds, about 31.7 years, lets a cached entry of any practical
     * age be used.
     */
    private static String getOfflineCacheControl() {
        return "public, only-if-cached, max-stale=999999999";
    }

    /**
     * Calling it again changes nothing once the map and client exist, because each is only built
     * while null; the cache and user agent come from RetrofitUtils.
     */
    public static void init(Context ctx) {
        if (cacheMap == null) {
            initCacheMap();
        }

        if (okHttpClient == null) {
            Profiler.getInstance().start("anretrofit:buildOkHttp");
            // Application interceptors run in the order they are added, so the headers are set
            // before the cache logic copies the request with newBuilder, and those copies keep
            // them. The network interceptor runs only for requests that actually reach the
            // network.
            okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.SECONDS)
                    .cache(RetrofitUtils.getInstance().getRetrofitCache())
                    .addInterceptor(new HeadersInterceptor(RetrofitUtils.getInstance().getUserAgent()))
                    .addNetworkInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
                    .addInterceptor(REWRITE_APPLICATION_INTERCEPTOR)
                    .build();
            Profiler.getInstance().end("anretrofit:buildOkHttp");
        }
    }

    private static void initCacheMap() {
        cacheMap = new HashMap<>();
        cacheMap.put(STATIONS_PATH_SEGMENT, true);
        cacheMap.put(LAYOUT_PATH_SEGMENT, true);
        cacheMap.put(CHANNELS_PATH_SEGMENT, true);
        cacheMap.put(ADS_PATH_SEGMENT, true);
        cacheMap.put(APPLICATIONS_PATH_SEGMENT, true);
    }

    /**
     * Builds a mapper with the same settings Builder.build uses, timed as its own Profiler
     * section.
     */
    static void initObjectMapper() {
        Profiler.getInstance().start("anretrofit:objectMapper");
        // Create a custom mapper that ignores unknown properties when deserializing
        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        Profiler.getInstance().end("anretrofit:objectMapper");
    }

    /**
     * Sends a HEAD request to the api with the shared okHttp client.
     * @param context for string resource
     */
    static void headInit(Context context) {
        // execute() blocks, so this must not run on the Android main thread; any failure,
        // including the client not yet built by init, is only printed.
        try {
            // The URL is the an_player_api string with "swagger" appended, so that resource has to
            // end with a slash to form a separate path segment.
            Request headRequest = new Request.Builder().head().url(context.getString(R.string.an_player_api) + "swagger").build();
            Response response = okHttpClient.newCall(headRequest).execute();
            Log.d(TAG, "head response=" + response.body().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This interceptor adds necessary headers to all api requests
     */
    private static class HeadersInterceptor implements Interceptor {

        private final String userAgent;

        HeadersInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // If any of these singletons is not created yet, the request goes out without the
            // custom headers instead of failing.
            if (ProfileManager.getInstance() == null || RetrofitUtils.getInstance() == null || LocalizationManager.getInstance() == null) {
                return chain.proceed(request);
            }

            // header() replaces any existing value with the same name. Accept-Language and
            // Accept-Lang carry the same language, and Accept-AppState is FOREGROUND or BACKGROUND
            // from the app's current visibility.
            Request.Builder builder = request.newBuilder()
                    .header("User-Agent", userAgent)
                    .header("Accept-User", ProfileManager.getInstance().getUid())
                    .header("Accept-App", RetrofitUtils.getInstance().getAppId())
                    .header("Accept-Language", LocalizationManager.getInstance().getLanguage())
                    .header("Accept-Lang", LocalizationManager.getInstance().getLanguage())
                    .header("Accept-AppState",
                            (AppStateManager.getInstance().isAppVisible() ?
                                    Event.ApplicationStateEnum.FOREGROUND :
                                    Event.ApplicationStateEnum.BACKGROUND).toString());

            request = builder.build();
            return chain.proceed(request);
        }
    }


    /**
     * Use this builder to initialize the Retrofit client.
     *
     * --- EXAMPLE ---
     * ANRetrofit<ServiceClient> anRetrofit = new ANRetrofit.Builder<ServiceClient>()
                .baseUrl(StringUtils.getBaseUrl())
                .setService(ServiceClient.class)
                .build();
     * -------
     *
     * @param <T> represents the custom service that we need to instantiate (EG ServiceClient)
     */
    public final static class Builder<T> {
        private Class<T> serviceType;
        /**
         * Each Builder owns its own Retrofit.Builder, so base URLs and converters of different
         * services stay apart.
         */
        private Retrofit.Builder retroBuilder = new Retrofit.Builder();

        public Builder<T> setService(Class<T> service) {
            serviceType = service;
            return this;
        }

        public Builder<T> baseUrl(String baseUrl) {
            retroBuilder.baseUrl(baseUrl);
            return this;
        }

        public Builder<T> baseUrl(HttpUrl baseUrl) {
            retroBuilder.baseUrl(baseUrl);
            return this;
        }

        /**
         * setService must be called first, because serviceType names both the profiler section and
         * the interface Retrofit implements; Retrofit.Builder.build also needs a base URL.
         */
        public ANRetrofit<T> build() {
            Profiler.getInstance().start("anretrofit:"+serviceType.getSimpleName());
            ANRetrofit<T> anRetrofit = new ANRetrofit<>(serviceType);

            // Create a custom mapper that ignores unknown properties when deserializing
            ObjectMapper mapper = new ObjectMapper();
            // Unknown JSON fields are skipped instead of failing deserialization, and null fields
            // are left out of serialized request bodies.
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            // Exclude null fields
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

            // Retrofit tries converter factories in the order they are added, so Scalars handles
            // String and primitive bodies as plain text before Jackson handles JSON types. The
            // RxJava adapter lets service methods return Observable and similar types.
            retroBuilder
                    .client(okHttpClient)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(JacksonConverterFactory.create(mapper))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
            Retrofit retrofit = retroBuilder.build();
            // The generated implementation sends every call through the shared client and
            // therefore through both interceptors.
            anRetrofit.setService(retrofit.create(serviceType));
            Profiler.getInstance().end("anretrofit:"+serviceType.getSimpleName());
            return anRetrofit;
        }

    }
}
