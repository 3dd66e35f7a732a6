package com.fenvitor.player.library.managers.station;

import android.util.Log;

import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.ProgramSchedule;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Follows the current station's daily schedule and tells which program is on air.
 */
public class StationScheduleManager {
    private static final String TAG = "StationScheduleManager";
    private static StationScheduleManager instance;

    private final StationsApi stationsApi;
    private ProgramSchedule currentProgramSchedule;

    private StationScheduleManager() {
        stationsApi = RetrofitUtils.getInstance().createService(StationsApi.class);
    }

    public static void initialize() {
        if (instance == null) {
            instance = new StationScheduleManager();
        }
    }

    public static StationScheduleManager getInstance() {
        return instance;
    }

    /**
     * Emits the program on air on the current station, and each later one as it starts; the
     * schedule is read again every minute. The program on air is this station's, or none.
     */
    public Subscription subscribeToLiveSchedule(Action1<LiveScheduleEvent> action) {
        // The station id is read once here, so this subscription keeps following that station even
        // after the listener switches; subscribe again to follow the new one.
        String stationId = ApplicationManager.getLastStationId();
        // Cleared so getCurrentProgramSchedule does not report the previous station's program
        // before this station's schedule first arrives.
        currentProgramSchedule = null;
        // The first tick fires at once, then one every minute. concatMap runs one request at a
        // time, in tick order. A failed request yields nothing for that tick, so a network error
        // never ends the stream.
        return Observable.interval(0, 1, TimeUnit.MINUTES, Schedulers.io())
                .concatMap(tick -> stationsApi.getStationSchedule(stationId)
                        .onErrorResumeNext(error -> Observable.empty()))
                .map(this::findCurrentProgram)
                .doOnNext(program -> currentProgramSchedule = program)
                .filter(program -> program != null)
                .distinctUntilChanged(ProgramSchedule::getName)
                .map(LiveScheduleEvent::new)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, error -> Log.e(TAG, "live schedule", error));
    }

    /**
     * The program on air, as last heard; null before.
     */
    public ProgramSchedule getCurrentProgramSchedule() {
        return currentProgramSchedule;
    }

    /**
     * The program and when it is on: "Morning show 06:00 - 12:00".
     */
    public String getProgramScheduleDetails(ProgramSchedule program) {
        return program.getName() + " " + program.getStartTime() + (program.getEndTime() != null ? " - " + program.getEndTime() : "");
    }

    private ProgramSchedule findCurrentProgram(List<ProgramSchedule> schedule) {
        Calendar now = Calendar.getInstance();
        // The minute of the day, 0 to 1439; 06:30 gives 390.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (ProgramSchedule program : schedule) {
            int start = toMinutes(program.getStartTime());
            // With no end, the program runs until the next later start. For starts 06:00, 12:00
            // and 18:00, the 18:00 one ends at 1440.
            int end = program.getEndTime() != null ? toMinutes(program.getEndTime()) : nextStart(start, schedule);
            // a program that ends after midnight runs from its start to the end of the day and on
            boolean onAir = start <= end ? minute >= start && minute < end : minute >= start || minute < end;
            if (onAir) {
                // When programs overlap, the first one in the schedule's order wins.
                return program;
            }
        }
        return null;
    }

    /**
     * Where a program without an end stops: when the next program starts, or at the end of the day.
     */
    private static int nextStart(int start, List<ProgramSchedule> schedule) {
        // 1440 is midnight, so a last program without an end runs to the end of the day.
        int next = 24 * 60;
        for (ProgramSchedule program : schedule) {
            int otherStart = toMinutes(program.getStartTime());
            // Only a strictly later start counts, so a program starting at the same minute is not
            // taken as the end.
            if (otherStart > start && otherStart < next) {
                next = otherStart;
            }
        }
        return next;
    }

    private static int toMinutes(String time) {
        // Expects "HH:mm"; anything after the minutes is ignored ("06:00:00" gives 360). A time
        // without ":" or with a non-number throws inside the stream, which logs the error and ends
        // the subscription.
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
