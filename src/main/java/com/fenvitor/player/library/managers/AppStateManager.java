/*
 * Counts the app's started activities to publish whether the app is visible, and remembers the
 * resumed activity through a weak reference. initialize registers the single instance for the
 * application's lifecycle callbacks, and getInstance is null before that. Visibility can be read
 * at once or observed as changes.
 */
package com.fenvitor.player.library.managers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Tracks whether the app is in the foreground (while one of its activities is started) and which
 * activity is in front.
 */
public class AppStateManager implements Application.ActivityLifecycleCallbacks {
    private static AppStateManager instance;

    /**
     * Starts at false, and keeps the last value so that isAppVisible can read it synchronously.
     */
    private final BehaviorSubject<Boolean> appVisibleSubject = BehaviorSubject.create(false);
    /**
     * For example, going from activity A to B runs A paused, B started (count 2), then A stopped
     * (count 1). The count never reaches zero, so visibility stays true across the switch.
     */
    private int startedActivities;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static void initialize(Application application) {
        if (instance == null) {
            instance = new AppStateManager();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static AppStateManager getInstance() {
        return instance;
    }

    public boolean isAppVisible() {
        return appVisibleSubject.getValue();
    }

    public Observable<Boolean> getAppVisibleObservable() {
        // Each start emits true again, even while the app is already visible. Filtering repeats
        // means observers hear only real changes.
        return appVisibleSubject.distinctUntilChanged();
    }

    /**
     * The activity in front of the listener, or null.
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        appVisibleSubject.onNext(true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // False only once the last started activity has stopped.
        appVisibleSubject.onNext(startedActivities > 0);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Held weakly, so a destroyed activity is not kept alive by this reference.
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears the reference only when the paused activity is the one in front. A pause reported
        // for another activity leaves the current one in place.
        if (currentActivity.get() == activity) {
            currentActivity.clear();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
