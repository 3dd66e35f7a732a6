package com.fenvitor.player.library.managers.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.api.ApplicationsApi;
import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.Station;

import rx.Observable;

/**
 * Holds the application loaded from the API and the station the listener is on.
 */
public class ApplicationManager {
    /** The listener's answer to the GDPR consent question, when given. */
    public static final String PREF_GDPR_USER_CONSENT = "gdpr_user_consent";
    private static final String PREF_LAST_STATION_ID = "last_station_id";
    private static ApplicationManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final ApplicationsApi applicationsApi;
    private Application application;

    private ApplicationManager(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        applicationsApi = RetrofitUtils.getInstance().createService(ApplicationsApi.class);
    }

    public static void initialize(Context context) {
        if (instance == null) {
            // Keeps the application context, so no activity is held by the singleton.
            instance = new ApplicationManager(context.getApplicationContext());
        }
    }

    public static ApplicationManager getInstance() {
        return instance;
    }

    public Observable<Application> loadApplication() {
        return applicationsApi.getApplication(RetrofitUtils.getInstance().getAppId())
                .doOnNext(loaded -> application = loaded);
    }

    public Application getApplication() {
        return application;
    }

    public boolean isDirectory() {
        // Needs a loaded application. A null directory flag counts as false.
        return Boolean.TRUE.equals(application.getDirectory());
    }

    /**
     * The station the listener is on: the one last chosen, else the application's first.
     */
    public static String getLastStationId() {
        // Static, so it works before initialize. It gives null when there is no instance, no
        // loaded application or no stations.
        Application application = instance != null ? instance.application : null;
        if (application == null || application.getStations().isEmpty()) {
            return null;
        }
        // The saved id is returned as is, even if that station is no longer among the
        // application's.
        return instance.preferences.getString(PREF_LAST_STATION_ID, application.getStations().get(0).getId());
    }

    public void setLastStationId(String stationId) {
        preferences.edit().putString(PREF_LAST_STATION_ID, stationId).apply();
    }

    public Station getLastStation() {
        return StationManager.getInstance().getStation(getLastStationId());
    }

    /**
     * The notification channel of the player's notification: the application's, or the default.
     */
    public String getMediaChannelId() {
        if (application != null && application.getMediaChannelId() != null) {
            return application.getMediaChannelId();
        }
        return context.getString(R.string.cfg_push_channel_media);
    }

    /**
     * Whether the listener consented to personalised ads; null before the listener answered.
     */
    public Boolean isGdprUserConsent() {
        // The contains check keeps "not answered" (null) apart from an answered false.
        return preferences.contains(PREF_GDPR_USER_CONSENT) ? preferences.getBoolean(PREF_GDPR_USER_CONSENT, false) : null;
    }
}
