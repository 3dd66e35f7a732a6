/*
 * Builds statistics events for player actions, alarms, ads, news and screens and posts each one to
 * the statistics API. Each public method calls createEvent to stamp the name, optional station and
 * stream ids, value, current time and app visibility, sets any extra field, then hands the event
 * to send, which posts it on the io scheduler without waiting. initialize must run once, after
 * RetrofitUtils is ready, before getInstance returns anything but null. Failed posts are only
 * logged, never retried.
 */
package com.fenvitor.player.library.managers.analytics;

import android.net.Uri;
import android.util.Log;

import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.playerlibrary.api.StatisticsApi;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.Date;

import rx.schedulers.Schedulers;

/**
 * Sends what the listener does to the API's statistics, with the app's state.
 */
public class AnalyticsManager {
    private static final String TAG = "AnalyticsManager";
    /**
     * Null until initialize runs.
     */
    private static AnalyticsManager instance;

    public enum PlayerAction { PLAY, PAUSE, STOP, SEEK }

    public enum ScreenName { news_list, smart_news_list, notifications_list }

    public enum Action { notifications, settings }

    /**
     * Maps the player screens to the API's Event.ScreenEnum; the player-action methods read the
     * private screen field.
     */
    public enum PlayerScreen {
        player(Event.ScreenEnum.PLAYER),
        micro_player(Event.ScreenEnum.MICRO_PLAYER);

        private final Event.ScreenEnum screen;

        PlayerScreen(Event.ScreenEnum screen) {
            this.screen = screen;
        }
    }

    private final StatisticsApi statisticsApi;

    private AnalyticsManager() {
        // The service is created once, so every event reuses it.
        statisticsApi = RetrofitUtils.getInstance().createService(StatisticsApi.class);
    }

    public static void initialize() {
        // Repeated calls keep the first instance.
        if (instance == null) {
            instance = new AnalyticsManager();
        }
    }

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void trackPlayerAction(Station station, PlayerAction action, PlayerScreen screen) {
        Event event = createEvent("player_action", station, null, action.name());
        event.setScreen(screen.screen);
        send(event);
    }

    public void trackPlayerAction(Station station, PlayerAction action, PlayerScreen screen, Long value) {
        // The value goes after a colon: SEEK with 30000 gives "SEEK:30000", and a null value gives
        // "SEEK:null".
        Event event = createEvent("player_action", station, null, action.name() + ":" + value);
        event.setScreen(screen.screen);
        send(event);
    }

    public void trackAlarmView(Station station) {
        send(createEvent("alarm_view", station, null, null));
    }

    public void trackAlarmSaved(Station station, String status) {
        send(createEvent("alarm_saved", station, null, status));
    }

    public void trackSleepTimerAction(Station station, String minutes) {
        send(createEvent("sleep_timer", station, null, minutes));
    }

    public void trackSeekEvent(Stream stream, long fromMs, long toMs) {
        // Seeking from 1000 to 5000 gives the value "1000-5000"; only the stream id is set, not a
        // station id.
        Event event = createEvent("seek", null, stream, fromMs + "-" + toMs);
        send(event);
    }

    public void trackAlarmTriggered(Station station, String streamId, String streamName) {
        Event event = createEvent("alarm_triggered", station, null, streamName);
        // No Stream object is passed, so the stream id is set directly and the stream's name goes
        // in the value.
        event.setStreamId(streamId);
        send(event);
    }

    public void trackRecordingAction(Station station, Stream stream) {
        send(createEvent("recording", station, stream, null));
    }

    public void trackAdView(String stationId, String adUnit) {
        Event event = createEvent("ad_view", null, null, adUnit);
        // The station id arrives as a plain string, so it is set after createEvent, which got a
        // null station; the value holds the ad unit.
        event.setStationId(stationId);
        send(event);
    }

    public void trackAdEvent(String stationId, String adUnit, String name) {
        // The event name comes from the caller, such as "banner_click".
        Event event = createEvent(name, null, null, adUnit);
        event.setStationId(stationId);
        send(event);
    }

    public void trackAdReport(String playerAdViewId, Event.ScreenEnum screen) {
        Event event = createEvent("ad_report", null, null, playerAdViewId);
        event.setScreen(screen);
        send(event);
    }

    /**
     * The url with the app marked as its referrer, for the site's own analytics.
     */
    public String appendToUrl(String url) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("utm_source", RetrofitUtils.getInstance().getAppId())
                .appendQueryParameter("utm_medium", "app")
                .build().toString();
    }

    public void trackNewsView(Station station, Article article) {
        send(createEvent("news_view", station, null, article.getId()));
    }

    public void trackPressCategoryView(Station station, String category) {
        send(createEvent("press_category_view", station, null, category));
    }

    public void trackAction(Station station, Action action) {
        send(createEvent("action", station, null, action.name()));
    }

    public void trackNotificationStatusChange(boolean enabled) {
        send(createEvent("notification_status", null, null, String.valueOf(enabled)));
    }

    public void trackScreenView(Station station, ScreenName screen) {
        send(createEvent("screen_view", station, null, screen.name()));
    }

    /**
     * Reports a play duration that came out negative: the clock went back between start and now.
     */
    public void trackExtraErrorPlayerEvent(long now, long startTime, EntryEvent entryEvent) {
        // The stream id comes from the entry; with now 1000, startTime 5000 and a duration of
        // -4000 the value reads "1000-5000=-4000".
        send(createEvent("player_error_duration", null, entryEvent.getEntry(),
                now + "-" + startTime + "=" + entryEvent.getDuration()));
    }

    private Event createEvent(String name, Station station, Stream stream, String value) {
        Event event = new Event();
        event.setName(name);
        event.setStationId(station != null ? station.getId() : null);
        event.setStreamId(stream != null ? stream.getId() : null);
        event.setValue(value);
        event.setTimestamp(new Date());
        // Visibility is read when the event is built, so it records the app's state at the moment
        // of the action; AppStateManager must be initialized.
        event.setApplicationState(AppStateManager.getInstance().isAppVisible()
                ? Event.ApplicationStateEnum.FOREGROUND : Event.ApplicationStateEnum.BACKGROUND);
        return event;
    }

    private void send(Event event) {
        // subscribeOn moves the network call off the caller's thread, and the response is closed
        // to free the connection.
        statisticsApi.createEvent(event)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> response.close(), error -> Log.w(TAG, "could not send " + event.getName(), error));
    }
}
