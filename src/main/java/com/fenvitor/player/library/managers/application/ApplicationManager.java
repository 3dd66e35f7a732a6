package com.fenvitor.player.library.managers.application;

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
    private static ApplicationManager instance;

    private final ApplicationsApi applicationsApi;
    private Application application;

    private ApplicationManager() {
        applicationsApi = RetrofitUtils.getInstance().createService(ApplicationsApi.class);
    }

    public static void initialize() {
        if (instance == null) {
            instance = new ApplicationManager();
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

    /**
     * The station the listener is on: the application's first station.
     */
    public static String getLastStationId() {
        Application application = instance != null ? instance.application : null;
        if (application == null || application.getStations().isEmpty()) {
            return null;
        }
        return application.getStations().get(0).getId();
    }

    public Station getLastStation() {
        return StationManager.getInstance().getStation(getLastStationId());
    }
}
