package com.fenvitor.player.library.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Times named sections of the app's work and logs how long each took.
 */
public class Profiler {
    private static final String TAG = "Profiler";
    private static Profiler instance;

    /**
     * A concurrent map, so a section may start on one thread and end on another.
     */
    private final Map<String, Long> startTimes = new ConcurrentHashMap<>();

    /**
     * Synchronized so that two threads asking at once still share one instance.
     */
    public static synchronized Profiler getInstance() {
        if (instance == null) {
            instance = new Profiler();
        }
        return instance;
    }

    public void start(String key) {
        // Starting a key that is already running restarts its clock; elapsedRealtime is unaffected
        // by changes to the wall clock.
        startTimes.put(key, SystemClock.elapsedRealtime());
    }

    /**
     * Ends a section and logs its duration.
     */
    public void end(String key) {
        // Removing the start means each start logs at most once; ending an unknown or already
        // ended key logs nothing.
        Long start = startTimes.remove(key);
        if (start != null) {
            Log.d(TAG, key + ": " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    /**
     * Drops a section without logging it, when its timing no longer means anything.
     */
    public void stop(String key) {
        startTimes.remove(key);
    }
}
