/*
 * Keeps the set of push topics the app is subscribed to in private shared preferences, and lets
 * callers follow each topic's state. subscribe and unsubscribe ask Firebase Messaging to change a
 * topic. When that task completes, done records a success in the stored set, pushes the new state
 * to the topic's BehaviorSubject, and then reports the outcome to the caller. initialize must run
 * before getInstance returns anything but null.
 */
package com.fenvitor.player.library.managers.topics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * The push topics the app is subscribed to, kept across starts; each topic's state can be
 * followed.
 */
public class TopicsManager {
    private static final String PREFERENCES = "topics";
    private static final String KEY_TOPICS = "subscribed";
    private static TopicsManager instance;

    private final SharedPreferences preferences;
    /**
     * One subject per topic, made on first request and kept for the manager's life, so every
     * observer of a topic shares the same subject.
     */
    private final Map<String, BehaviorSubject<Boolean>> subjects = new ConcurrentHashMap<>();

    private TopicsManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new TopicsManager(context.getApplicationContext());
        }
    }

    public static TopicsManager getInstance() {
        return instance;
    }

    public void subscribe(String topic, Action1<Boolean> callback) {
        if (topic != null) {
            // A null topic is ignored, and its callback is never called.
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(task -> done(topic, true, task.isSuccessful(), callback));
        }
    }

    public void unsubscribe(String topic, Action1<Boolean> callback) {
        if (topic != null) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(task -> done(topic, false, task.isSuccessful(), callback));
        }
    }

    /**
     * Synchronized so that two completions can't both read the old set and have one overwrite the
     * other's change.
     */
    private synchronized void done(String topic, boolean subscribed, boolean successful, Action1<Boolean> callback) {
        if (successful) {
            // The set returned by getStringSet is copied before editing, as Android requires for
            // sets it returns. A failed task leaves both the stored set and the subject unchanged.
            Set<String> topics = new HashSet<>(preferences.getStringSet(KEY_TOPICS, new HashSet<>()));
            if (subscribed) {
                topics.add(topic);
            } else {
                topics.remove(topic);
            }
            preferences.edit().putStringSet(KEY_TOPICS, topics).apply();
            getTopicSubject(topic).onNext(subscribed);
        }
        if (callback != null) {
            // Called with the task's result on success and on failure alike.
            callback.call(successful);
        }
    }

    public Observable<List<String>> getSubscribedTopics() {
        // Reads the stored set when the Observable is subscribed to, not when it is made.
        return Observable.fromCallable(() -> new ArrayList<>(preferences.getStringSet(KEY_TOPICS, new HashSet<>())));
    }

    /**
     * Whether the app is subscribed to the topic, now and as it changes.
     */
    public BehaviorSubject<Boolean> getTopicSubject(String topic) {
        // A new subject starts from the stored set. After that, only done changes it.
        return subjects.computeIfAbsent(topic, key -> BehaviorSubject.create(preferences.getStringSet(KEY_TOPICS, new HashSet<>()).contains(key)));
    }
}
