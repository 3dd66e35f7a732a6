/*
 * Stores incoming push notifications in Realm and keeps each station's on/off setting in private
 * SharedPreferences keyed by station id, defaulting to on. Turning a station on or off subscribes
 * or unsubscribes its id as a push topic through TopicsManager, and each change republishes the
 * full list of statuses. initialize(Context) must run before getInstance(), and setStations before
 * any status is published.
 */
package com.fenvitor.player.library.managers.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.playerlibrary.model.NotificationByStation;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmResults;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * The stations' push notifications, kept in Realm as they arrive, and whether each station's are
 * on: a station's own push topic is its id.
 */
public class NotificationManager {
    private static final String PREFERENCES = "notifications";
    private static NotificationManager instance;

    private final SharedPreferences preferences;
    /**
     * Holds the last published statuses and replays them to each new subscriber; it has no initial
     * value, so nothing is emitted before setStations.
     */
    private final BehaviorSubject<List<NotificationByStation>> statuses = BehaviorSubject.create();
    private List<Station> stations = new ArrayList<>();

    private NotificationManager(Context context) {
        // Realm.init must precede the Realm.getDefaultInstance() calls made by the methods below.
        Realm.init(context);
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void initialize(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to an activity.
            instance = new NotificationManager(context.getApplicationContext());
        }
    }

    public static NotificationManager getInstance() {
        return instance;
    }

    /**
     * The application's stations: those whose notifications are on (the default) follow their
     * topic.
     */
    public void setStations(List<Station> stations) {
        this.stations = stations;
        for (Station station : stations) {
            // Only enabled stations are subscribed here; a disabled one is left untouched.
            if (preferences.getBoolean(station.getId(), true)) {
                TopicsManager.getInstance().subscribe(station.getId(), null);
            }
        }
        publishStatuses();
    }

    private void publishStatuses() {
        List<NotificationByStation> list = new ArrayList<>();
        for (Station station : stations) {
            list.add(new NotificationByStation(station.getId(), preferences.getBoolean(station.getId(), true)));
        }
        statuses.onNext(list);
    }

    /**
     * Keeps a push message's notification: its data's stationId, title, message, resourceType,
     * resourceId and topicIds (comma separated).
     */
    public void onMessageReceived(Map<String, String> data) {
        Notification notification = new Notification();
        // nanoTime serves as primary key; the newest-first query below sorts on this id.
        notification.setId(System.nanoTime());
        notification.setStationId(data.get("stationId"));
        notification.setTitle(data.get("title"));
        notification.setMessage(data.get("message"));
        notification.setResourceType(data.get("resourceType"));
        notification.setResourceId(data.get("resourceId"));
        // A "topicIds" value of "a,b" becomes ["a","b"]; a missing key leaves the list null.
        notification.setTopicIds(data.get("topicIds") != null ? Arrays.asList(data.get("topicIds").split(",")) : null);
        notification.setDate(new Date());
        // insertOrUpdate replaces any stored notification with the same id.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.insertOrUpdate(notification));
    }

    /**
     * The station's notifications, newest first (ids grow with time), live.
     */
    public RealmResults<Notification> subscribeToStationNotifications(String stationId) {
        // Realm results are live and update as notifications are added or removed.
        return Realm.getDefaultInstance().where(Notification.class).equalTo("stationId", stationId).sortDescending("id").findAll();
    }

    public void removeNotification(long id) {
        Realm.getDefaultInstance().executeTransaction(realm -> {
            // An id not in Realm makes this a no-op.
            Notification notification = realm.where(Notification.class).equalTo("id", id).findFirst();
            if (notification != null) {
                notification.deleteFromRealm();
            }
        });
    }

    public void markNotificationAsAread(long id) {
        Realm.getDefaultInstance().executeTransaction(realm -> {
            // An id not in Realm makes this a no-op.
            Notification notification = realm.where(Notification.class).equalTo("id", id).findFirst();
            if (notification != null) {
                notification.setRead(true);
            }
        });
    }

    public void markStationNotificationsAsSeen(String stationId) {
        Realm.getDefaultInstance().executeTransaction(realm -> {
            // Every notification of the station is marked in one transaction, including ones
            // already seen.
            for (Notification notification : realm.where(Notification.class).equalTo("stationId", stationId).findAll()) {
                notification.setSeen(true);
            }
        });
    }

    public Subscription subscribeToNotificationsStatus(Action1<List<NotificationByStation>> action) {
        return statuses.observeOn(AndroidSchedulers.mainThread()).subscribe(action, Throwable::printStackTrace);
    }

    public void setNotificationStatus(String stationId, boolean enabled) {
        // apply() writes to disk asynchronously but updates the in-memory value at once, so
        // publishStatuses below already reads the new setting.
        preferences.edit().putBoolean(stationId, enabled).apply();
        if (enabled) {
            TopicsManager.getInstance().subscribe(stationId, null);
        } else {
            TopicsManager.getInstance().unsubscribe(stationId, null);
        }
        publishStatuses();
    }
}
