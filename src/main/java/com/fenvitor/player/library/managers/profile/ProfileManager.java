package com.fenvitor.player.library.managers.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.playerlibrary.api.StreamsApi;
import com.fenvitor.playerlibrary.model.StreamToken;

import java.util.UUID;

import rx.Observable;

/**
 * The listener's profile: a uid kept in preferences, and the listener's settings.
 */
public class ProfileManager {
    private static final String PREF_UID = "profile_uid";
    /** Whether the first GET of an application, a station and its parts is served from the cache. */
    public static final String PREF_CACHE_REQUESTS = "profile_cache_requests";
    private static ProfileManager instance;

    private final SharedPreferences preferences;
    private final String uid;
    private StreamsApi streamsApi;

    private ProfileManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The uid is made once and kept across launches. Only clearing the app's preferences gives
        // a new one.
        String storedUid = preferences.getString(PREF_UID, null);
        if (storedUid == null) {
            storedUid = UUID.randomUUID().toString();
            preferences.edit().putString(PREF_UID, storedUid).apply();
        }
        uid = storedUid;
    }

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new ProfileManager(context.getApplicationContext());
        }
    }

    public static ProfileManager getInstance() {
        return instance;
    }

    public String getUid() {
        return uid;
    }

    /**
     * The advertising id; this build has no advertising-id provider, so there is none.
     */
    public String getAdvertiserId() {
        // Always null. Callers must accept having no advertising id.
        return null;
    }

    public boolean isCacheRequestsEnabled() {
        return preferences.getBoolean(PREF_CACHE_REQUESTS, true);
    }

    public Observable<StreamToken> getStreamTokenObservable(String streamId) {
        // The service is created on first use.
        if (streamsApi == null) {
            streamsApi = RetrofitUtils.getInstance().createService(StreamsApi.class);
        }
        // Not placed on any scheduler. The caller subscribes where it needs.
        return streamsApi.getStreamToken(streamId);
    }
}
