/*
 * Acts as a process-wide hub between callers and the playback side. Play, pause, seek, stop and
 * recording requests become EntryAction items on a replaying subject that the player service
 * subscribes to. Player state comes back as EntryEvent items, which are filtered, kept in
 * lastEvent and republished. While a Cast session is connected, the same requests go to a
 * RemoteMediaClient instead, and its status and progress callbacks feed the same event stream. It
 * also follows the chosen station's channels and live schedule, saves per-stream progress in
 * default shared preferences, and drives the sleep timer and AlarmManager alarms. initialize must
 * run first, because until then getInstance returns null.
 */
package com.fenvitor.player.library.managers.media;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.BillingActivity;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.EntryAction.Action;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.LiveScheduleEvent;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.player.AlarmReceiver;
import com.fenvitor.player.library.ui.engine.views.player.AlarmState;
import com.fenvitor.player.library.ui.engine.views.station.OpenHtmlBus;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.fenvitor.playerlibrary.model.Stream.TypeEnum;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Implements RemoteMediaClient.Listener so that loadRemoteMedia can register this object on the
 * cast client. Of the listener callbacks, only onStatusUpdated does anything; the others have
 * empty bodies.
 */
public class PlayerManager implements RemoteMediaClient.Listener {

  private static final String TAG = "PlayerManager";
  /**
   * Records the last action sent by updateEntryAction. internalPlay's duplicate filter reads it.
   * updateEntry turns PLAY into PAUSE when a NONE event arrives, and stopStreamStation forces it
   * to PLAY.
   */
  private EntryAction.Action lastAction;
  /**
   * The prefix is joined with a stream id to form a preference key holding that stream's last
   * progress in seconds. For stream "s1", the key is "last_progress_s1".
   */
  private static final String KEY_LAST_PROGRESS = "last_progress_";
  /**
   * Compared against the lower-cased url, so ".PLS" also takes the playlist lookup path in play.
   */
  private static final String PLS_EXT = ".pls";
  /**
   * Appended to a stream id to mark an ad-full clone. For example, "s1" becomes
   * "s1_adFull_stream". isClonedStream and removeAdFullStreamIfNeeded recognise and strip it.
   */
  private static final String AD_FULL_STREAM_SUFFIX = "_adFull_stream";

  /**
   * Set only by initialize; null before that call.
   */
  private static PlayerManager instance;
  /**
   * One-shot subscription from triggerPause. It removes itself after the first matching PAUSED
   * event.
   */
  private Subscription pauseSubscription;
  private Subscription sleepTimerSubscription;

  /**
   * Belongs to the current stationId. cleanSubscriptions drops it when initStation switches to
   * another station.
   */
  private Subscription channelsSubscription = null;
  private Subscription liveScheduleSubscription = null;
  /**
   * Station whose channels and live schedule are being followed. It stays null until the first
   * initStation call.
   */
  private String stationId = null;

  /**
   * Shared view of entryEventSubject built by replay(1).autoConnect. Every subscriber uses one
   * upstream subscription and first receives the most recent event.
   */
  private Observable<EntryEvent> entryEventObservable;
  private Subject<EntryEvent, EntryEvent> entryEventSubject;
  /**
   * Sized to 1, so a subscriber that joins late gets only the newest action, not the full history.
   */
  private Subject<EntryAction, EntryAction> entryActionSubject;
  /**
   * Like the other PublishSubjects below, this one keeps no history: events sent while nobody is
   * subscribed are lost.
   */
  private Subject<ProgressEvent, ProgressEvent> progressEventSubject;
  private Subject<TrackDataEvent, TrackDataEvent> trackDataEventSubject;
  private Subject<SleepTimerDataEvent, SleepTimerDataEvent> sleepTimerDataEventSubject;
  private Subject<AlarmDataEvent, AlarmDataEvent> alarmDataEventSubject;
  private Subject<LiveScheduleEvent, LiveScheduleEvent> liveScheduleEventSubject;

  /**
   * Stored and returned for package code through setEntryPlayer and getEntryPlayer. This class
   * does not call it.
   */
  private EntryPlayer entryPlayer;
  /**
   * The last event that passed updateEntry's filter. Most queries, such as isPlaying and
   * getLastChannelId, read it. It is null until the first accepted event.
   */
  private EntryEvent lastEvent;
  /**
   * Replaced as a whole by handleAlarm, which needs the previous instance to cancel that
   * instance's alarms.
   */
  private AlarmState alarmState = new AlarmState();
  private SharedPreferences sharedPreferences;
  private Context context;

  /**
   * elapsedRealtime in ms when remote playback started. 0 means not started, and
   * getTimeSinceLastPlay then reports 0.
   */
  private long playStartTime = 0;
  /**
   * Wall-clock ms of the last accepted event, used by updateEntry's 2-second repeat window.
   */
  private long lastEventMS = 0;
  /**
   * Wall-clock ms of the last play that internalPlay passed on, used by its 3-second repeat
   * window.
   */
  private long lastActionMS = 0;
  /**
   * Seconds from the most recent ProgressEvent of any entry. Cast calls multiply it by 1000 to get
   * a start position in ms.
   */
  private int lastProgress;

  // Last stream played
  private Stream lastStream = null;
  /**
   * First live stream found by detectLiveStream. Its name is the fallback title when a live
   * schedule event has no program name.
   */
  private Stream liveStream = null;

  /**
   * Only CAST changes routing: pause, seek and internalPlay send CAST requests to the cast client.
   * LOCAL and CAR both go through entry actions.
   */
  public enum PlaybackLocation {
    LOCAL,
    CAST,
    CAR
  }

  /**
   * Written by the media route callbacks, the cast session listener and the car broadcast
   * receiver. Whichever of them fires last decides the value.
   */
  private PlaybackLocation playbackLocation = PlaybackLocation.LOCAL;

  /**
   * Cast setup is posted to the main looper because MediaRouter has to be used from the main
   * thread.
   */
  private Handler mainHandler;

  // Cast related variables
  private SessionManagerListener<CastSession> castSessionSessionManagerListener;
  private MediaRouteSelector mediaRouteSelector;
  private MediaRouter mediaRouter;
  private CastContext castContext;
  private CastSession castSession;
  /**
   * Kept so the next loadRemoteMedia can remove it before adding a listener for the new entry.
   */
  private RemoteMediaClient.ProgressListener castProgressListener;

  /**
   * Returns null until initialize has run. After that, it returns the instance built by the latest
   * initialize call.
   */
  public static PlayerManager getInstance() {
    return instance;
  }

  @Override
  public void onAdBreakStatusUpdated() {}

  @Override
  public void onMetadataUpdated() {}

  @Override
  public void onQueueStatusUpdated() {}

  @Override
  public void onPreloadStatusUpdated() {}

  @Override
  public void onSendingRemoteMediaRequest() {}

  /**
   * Maps the cast player state to an EntryEvent for the current entry, always with position 0.
   * IDLE becomes NONE, BUFFERING becomes PREPARING, PLAYING becomes STARTED and PAUSED becomes
   * PAUSED. Any other state sends nothing. updateEntry's 2-second filter drops repeated statuses,
   * so BUFFERING followed by PLAYING gives one PREPARING event and one STARTED event.
   */
  @Override
  public void onStatusUpdated() {
    // Reads from the castSession field, which onApplicationConnected replaces whenever a session
    // starts or resumes.
    int playerState = castSession.getRemoteMediaClient().getPlayerState();

    switch (playerState) {
      case MediaStatus.PLAYER_STATE_IDLE:
        PlayerManager.getInstance()
            .updateEntry(new EntryEvent(getLastEvent().getEntry(), EntryEvent.State.NONE, 0));
        break;
      case MediaStatus.PLAYER_STATE_BUFFERING:
        PlayerManager.getInstance()
            .updateEntry(new EntryEvent(getLastEvent().getEntry(), EntryEvent.State.PREPARING, 0));
        break;
      case MediaStatus.PLAYER_STATE_PLAYING:
        PlayerManager.getInstance()
            .updateEntry(new EntryEvent(getLastEvent().getEntry(), EntryEvent.State.STARTED, 0));
        break;
      case MediaStatus.PLAYER_STATE_PAUSED:
        PlayerManager.getInstance()
            .updateEntry(new EntryEvent(getLastEvent().getEntry(), EntryEvent.State.PAUSED, 0));
        break;
    }
  }

  /**
   * Only initialize calls this. The given context is kept for the singleton's lifetime and used
   * for receivers, preferences, services and alarms.
   */
  private PlayerManager(Context context) {
    this.context = context;
    mainHandler = new Handler(Looper.getMainLooper());
    // These preferences hold the per-stream progress values and the default_live_url entry written
    // by internalPlay.
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    init();
  }

  /**
   * Stops the current playback if its channel belongs to another station. Then, if the id differs
   * from the followed one (ignoring case), it swaps the channel and live schedule subscriptions.
   * Calling it again with the same id leaves the existing subscriptions running.
   */
  public void initStation(String stationId) {
    Log.d(TAG, "Init player manager for station:" + stationId);

    if (lastEvent != null && lastEvent.getEntry() != null) {
      Station stationForChannel =
          StationManager.getInstance()
              .getStationForChannel(lastEvent.getEntry().getChannel().getId());
      // A channel that maps to no station counts as a station change, so playback stops.
      if (stationForChannel == null || !stationForChannel.getId().equals(stationId)) {
        Log.d(TAG, "Station changed. Stop stream" + stationId);
        stop();
      }
    }

    // String.equalsIgnoreCase returns false for null, so the first call, while this.stationId is
    // still null, always subscribes.
    if (!stationId.equalsIgnoreCase(this.stationId)) {
      // Old subscriptions go first, so callbacks for the previous station cannot update channels
      // or names after the switch.
      cleanSubscriptions();
      this.stationId = stationId;
      channelsSubscription =
          ChannelsManager.getInstance()
              .subscribeToChannels(
                  this.stationId,
                  channels -> {
                    // updateChannels runs before detectLiveStream, so the entry event for the new
                    // channel list is published before liveStream is refreshed.
                    updateChannels(channels);
                    // Also detect whether there is a live stream
                    detectLiveStream(channels);
                  });

      // The handler acts only when the current entry is live, its name differs from the scheduled
      // program name, and StationManager reports the entry as the scheduled live stream. It then
      // renames the entry and republishes the event.
      liveScheduleSubscription =
          StationScheduleManager.getInstance()
              .subscribeToLiveSchedule(
                  liveScheduleEvent -> {
                    if (lastEvent != null
                        && lastEvent.getEntry() != null
                        && lastEvent.getEntry().getLive()
                        && !lastEvent
                            .getEntry()
                            .getName()
                            .equals(liveScheduleEvent.getProgramScheduleName())
                        && StationManager.getInstance()
                            .isStreamEqualToScheduleLiveStream(lastEvent.getEntry())) {
                      // update Entry object
                      if (liveStream == null) {
                        // Fills liveStream from the cached channel list of the current station
                        // when no channel update has set it yet.
                        detectLiveStream(null);
                      }
                      // An empty program name falls back to the live stream's own name. For
                      // example, a program name of "" with a live stream called "Live" gives
                      // "Live" to both the event and the entry.
                      String liveStreamName =
                          TextUtils.isEmpty(liveScheduleEvent.getProgramScheduleName())
                              ? liveStream.getName()
                              : liveScheduleEvent.getProgramScheduleName();
                      liveScheduleEvent.setProgramScheduleName(liveStreamName);
                      // The entry object is shared with lastEvent, so getLastEvent callers see the
                      // new name without a new EntryEvent.
                      lastEvent.getEntry().setName(liveStreamName);
                      // Post the live schedule event
                      liveScheduleEventSubject.onNext(liveScheduleEvent);
                    }
                  });
    }
  }

  /**
   * Chooses which entry to publish after a channel list update. If the current stream still exists
   * in its channel, nothing is sent. Otherwise playback stops and the published entry is the
   * channel's first stream if that stream is CTL, or else the first stream of the first channel.
   * For example, while playing s2 of c1, an update giving c1 the streams [s1, s3] stops s2 and
   * publishes s1 if s1 is CTL.
   */
  private void updateChannels(List<Channel> channels) {
    Log.d(TAG, "Update channels for station:" + this.stationId);
    EntryEvent entryEvent =
        new EntryEvent(channels.get(0).getStreams().get(0), EntryEvent.State.NONE, 0);
    if (lastEvent != null && lastEvent.getEntry() != null) {
      Stream entry = lastEvent.getEntry();
      // Checks if from the update channels, there is a new stream for the current one being played
      Channel channel = null;
      for (Channel ch : channels) {
        if (ch.getId().equals(entry.getChannel().getId())) {
          // Check if there is a match for the stream in this channel
          channel = ch;

          for (Stream stream : ch.getStreams()) {
            if (stream.getId().equals(entry.getId())) {
              // Returning here skips updateEntry, so lastEvent and the playing stream stay
              // untouched.
              return;
            }
          }

          // Same channel, but different stream
          break;
        }
      }

      // Entry did not match. Stop it
      stop();
      // Update entry to the channel's first stream if that one is a CTL stream
      if (channel != null
          && channel.getStreams().size() > 0
          && channel.getStreams().get(0).getType() == Stream.TypeEnum.CTL) {
        // Position 0 with state NONE shows the CTL stream as selected without starting it.
        entryEvent =
            new EntryEvent(channel.getStreams().get(0), EntryEvent.State.NONE, /* position */ 0);
      }
    }

    // This can still be dropped by updateEntry if the same id and state were accepted within the
    // last 2 seconds.
    updateEntry(entryEvent);
  }

  /**
   * Walks the channels in order and checks only each channel's first stream. It keeps the first
   * one marked live. If none is live, liveStream keeps its previous value.
   */
  private void detectLiveStream(List<Channel> channels) {
    if (channels == null) {
      channels = ChannelsManager.getInstance().getChannels(stationId);
    }

    for (Channel channel : channels) {
      Stream channelLiveStream = channel.getStreams().get(0);
      if (channelLiveStream.getLive()) {
        liveStream = channelLiveStream;
        break;
      }
    }
  }

  private void init() {
    // Keeps only the latest event for replay to new subscribers.
    entryEventSubject = ReplaySubject.createWithSize(1);
    // autoConnect connects on the first subscriber. Observing on the computation scheduler means
    // subscribers must move to their own thread, as subscribeToEntryEvents does.
    entryEventObservable =
        entryEventSubject
            .observeOn(Schedulers.computation())
            .subscribeOn(Schedulers.computation())
            .replay(1)
            .autoConnect();

    // The last action is kept for a late subscriber: the first PLAY is sent before the service
    // that it starts subscribes.
    entryActionSubject = ReplaySubject.createWithSize(1);
    // No replay for progress, track, timer, alarm or live schedule events, so only subscribers
    // already present receive them.
    progressEventSubject = PublishSubject.create();
    trackDataEventSubject = PublishSubject.create();
    sleepTimerDataEventSubject = PublishSubject.create();
    alarmDataEventSubject = PublishSubject.create();
    liveScheduleEventSubject = PublishSubject.create();

    // Limits route discovery to devices that can run the cast receiver app named by the
    // google_cast_id resource.
    mediaRouteSelector =
        new MediaRouteSelector.Builder()
            .addControlCategory(
                CastMediaControlIntent.categoryForCast(
                    context.getResources().getString(R.string.google_cast_id)))
            .build();

    // When Play Services is missing, the early return below also skips registering the car and
    // Bluetooth receivers further down.
    int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    if (status != ConnectionResult.SUCCESS) {
      Log.d(TAG, "Google Play Services not available. Cast is not possible");
      return;
    }

    mainHandler.post(
        new Runnable() {
          @Override
          public void run() {
            // Any exception during cast setup is only logged. castContext may then stay null and
            // playbackLocation keeps its current value.
            try {
              mediaRouter = MediaRouter.getInstance(context);
              mediaRouter.addCallback(
                  mediaRouteSelector,
                  new MediaRouter.Callback() {
                    @Override
                    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                      // Set as soon as a route is chosen, before the session listener reports a
                      // connected session.
                      playbackLocation = PlaybackLocation.CAST;
                      super.onRouteSelected(router, route);
                    }

                    @Override
                    public void onRouteUnselected(
                        MediaRouter router, MediaRouter.RouteInfo route, int reason) {
                      // This overload only passes the call to the superclass. The reset to LOCAL
                      // is in the two-argument overload below.
                      super.onRouteUnselected(router, route, reason);
                    }

                    @Override
                    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                      playbackLocation = PlaybackLocation.LOCAL;
                      super.onRouteUnselected(router, route);
                    }
                  });

              // get the singleton CastContext instance
              castContext = CastContext.getSharedInstance(context);
              // Picks up a session that is already connected when the manager is created, so
              // playback starts on the remote device.
              castSession = castContext.getSessionManager().getCurrentCastSession();
              // Must run before the next call, which registers the listener this method creates.
              setupCastListener();
              castContext
                  .getSessionManager()
                  .addSessionManagerListener(castSessionSessionManagerListener, CastSession.class);

              // Play remotely only when a cast session is already connected
              if (castSession != null && castSession.isConnected()) {
                playbackLocation = PlaybackLocation.CAST;
              } else {
                playbackLocation = PlaybackLocation.LOCAL;
              }
            } catch (Exception e) {
              Log.e(TAG, "fatal crash. most likely from play services");
              e.printStackTrace();
            }
          }
        });

    // Action of the car media status broadcast. Its media_connection_status extra decides between
    // CAR and LOCAL.
    String CAR_MEDIA_STATUS = "com.google.android.gms.car.media.STATUS";
    IntentFilter filter = new IntentFilter(CAR_MEDIA_STATUS);
    BroadcastReceiver carReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            String CAR_STATUS_FIELD = "media_connection_status";
            String MEDIA_CONNECTED = "media_connected";
            // Calling equals on the constant makes a missing extra (null) count as not connected,
            // which gives LOCAL.
            boolean car = MEDIA_CONNECTED.equals(intent.getStringExtra(CAR_STATUS_FIELD));
            Log.d(TAG, "car connection = " + car);
            if (car) {
              playbackLocation = PlaybackLocation.CAR;
            } else {
              playbackLocation = PlaybackLocation.LOCAL;
            }
          }
        };
    // The overload taking receiver flags is used from SDK 26 on
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      context.registerReceiver(carReceiver, filter, Context.RECEIVER_EXPORTED);
    } else {
      context.registerReceiver(carReceiver, filter);
    }

    Log.d(TAG, "setup bluetooth");
    // Only an ACL disconnect acts. CONNECTED and DISCONNECT_REQUESTED are in the filter but only
    // reach the log line.
    BroadcastReceiver bluetoothReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "bluetooth onReceive " + intent.getAction());
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
              // Device has disconnected, pause active playback
              if (isPlaying()) {
                // pause() passes a null stream. Locally that sends PAUSE without a stream; while
                // casting it pauses remote media.
                pause();
              }
            }
          }
        };
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);

    intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      context.registerReceiver(bluetoothReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    } else {
      context.registerReceiver(bluetoothReceiver, intentFilter);
    }
  }

  /**
   * Each call builds a fresh instance and runs init again, including cast setup and receiver
   * registration.
   */
  public static void initialize(Context context) {
    instance = new PlayerManager(context);
  }

  /**
   * A cold Observable: the playlist lookup runs on subscription, on the scheduler chosen by the
   * caller. It emits one url, possibly null, and then completes.
   */
  private Observable<String> getUrlForPls(final String plsUrl) {
    return Observable.create(
        subscriber -> {
          String workingUrl = Util.findWorkingUrlForPls(plsUrl);
          subscriber.onNext(workingUrl);
          subscriber.onCompleted();
        });
  }

  /**
   * showPrerollAds returning true means an ad took over, so play is not called here.
   */
  public void triggerPlay(Stream stream) {
    if (!AdsManager.getInstance().showPrerollAds(stream)) {
      play(stream);
    }
  }

  /**
   * Subscribes before sending the pause so the resulting PAUSED event is not missed. Because the
   * stream replays its last event, a stream that is already paused also triggers the callback. A
   * pause ad is played for every stream type except YOUTUBE.
   */
  public void triggerPause(Stream stream) {
    Log.d(TAG, "onTriggerPause");
    pauseSubscription =
        entryEventObservable
            .observeOn(AndroidSchedulers.mainThread())
            .filter(
                entryEvent ->
                    entryEvent.getEntry() != null
                        && entryEvent.getEntry().getId() != null
                        && entryEvent.getEntry().getId().equals(stream.getId())
                        && (entryEvent.getState() == EntryEvent.State.PAUSED))
            .subscribe(
                pauseEntryEvent -> {
                  Log.d(TAG, "Received entry event:" + pauseEntryEvent);
                  if (pauseEntryEvent.getEntry().getType() != TypeEnum.YOUTUBE) {
                    AdsManager.getInstance().playPauseAd();
                  }
                  // Unsubscribing after the first match limits each trigger to one pause ad.
                  pauseSubscription.unsubscribe();
                },
                e -> Log.e(TAG, "Exception occurred while subscribing to player events", e));
    pause(stream);
  }

  public void playCurrent() {
    if (lastEvent != null && lastEvent.getEntry() != null) {
      play(lastEvent.getEntry());
    }
  }

  /**
   * Returns null when there is no entry or the entry has no channel.
   */
  public String getLastChannelId() {
    if (lastEvent != null
        && lastEvent.getEntry() != null
        && lastEvent.getEntry().getChannel() != null) {
      return lastEvent.getEntry().getChannel().getId();
    }

    return null;
  }

  public boolean isLastEntryYoutube() {
    if (lastEvent != null && lastEvent.getEntry() != null) {
      return Util.isYouTube(lastEvent.getEntry());
    }
    return false;
  }

  /**
   * Returns true only when the current entry's channel has two or more streams.
   */
  public boolean isLastChannelEligileForPlaylist() {
    if (lastEvent != null
        && lastEvent.getEntry() != null
        && lastEvent.getEntry().getChannel() != null) {
      Channel channel = lastEvent.getEntry().getChannel();
      if (channel.getStreams() != null && channel.getStreams().size() > 1) {
        return true;
      }
    }
    return false;
  }

  /**
   * The checks run in this order: purchase, then restriction (which needs both flags), then
   * playability. A playable .pls url is resolved first and then played. Any other playable stream
   * publishes an entry event and calls internalPlay. A non-playable stream is handled only when it
   * is HTML or CTL. For stop(), the stream is null: updateEntry drops the event because it has no
   * entry, and internalPlay(null) still runs.
   */
  public void play(final Stream stream) {
    boolean isPlayRestricted = RestrictionsManager.getInstance().isPlayRestricted(stream);
    boolean hasAppRestriction =
        RestrictionsManager.getInstance()
            .hasActiveOption(RestrictionsManager.getInstance().getAppRestriction());

    Log.d(TAG, "play " + isPlayRestricted + " " + hasAppRestriction);

    if (requiresPurchase(stream)) {
      Intent billingIntent = new Intent(context, BillingActivity.class);
      // context is not assumed to be an Activity, and starting an activity from a non-Activity
      // context needs FLAG_ACTIVITY_NEW_TASK.
      billingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(billingIntent);

    } else if (isPlayRestricted && hasAppRestriction) {
      Log.d(TAG, "stream is restricted for playing");
      RestrictionsManager.getInstance()
          .showRestrictionDialog(stream, RestrictionsManager.getInstance().getAppRestriction());
    } else if (Util.isPlayable(stream)) {
      // START PLAYING URL
      if (stream != null
          && stream.getUrl() != null
          && stream.getUrl().toLowerCase().endsWith(PLS_EXT)) // Play a pls list -> actual url
      {
        // The lookup runs on the io scheduler and the result is handled on the main thread. The
        // Stream's url is replaced in place, so a later play of the same object skips the lookup
        // unless the resolved url also ends in .pls.
        getUrlForPls(stream.getUrl())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                streamUrl -> {
                  if (streamUrl != null) {
                    stream.setUrl(streamUrl);
                  }

                  // Unlike the branch below, this path publishes no NONE or PAUSED entry event
                  // before playing.
                  internalPlay(stream);
                },
                e -> Log.e(TAG, "Could not get correct url", e));
      } else {
        EntryEvent.State stateForStartEvent;
        // Keep the paused state if the last event was paused
        if (lastEvent.getState() == EntryEvent.State.PAUSED) {
          stateForStartEvent = EntryEvent.State.PAUSED;
        } else {
          stateForStartEvent = EntryEvent.State.NONE;
        }
        // For example, if the last event was (s1, PAUSED) and s2 is requested, (s2, PAUSED, 0) is
        // published before the play action.
        updateEntry(new EntryEvent(stream, stateForStartEvent, 0));
        internalPlay(stream);
      }

    } else {
      // It is not necessarily and error, it can be html type
      if (stream.getType() == TypeEnum.HTML) {
        // HTML streams are handed to the bus as a url. They produce no entry event and no action.
        OpenHtmlBus.getInstance().post(stream.getUrl());
      } else if (stream.getType() == TypeEnum.CTL) {
        // if any stream is playing, then stop it
        stop();
        // Position 0 with state NONE marks the CTL stream as current after stopping whatever was
        // playing.
        updateEntry(new EntryEvent(stream, EntryEvent.State.NONE, 0));
      }
    }
  }

  /**
   * @param stream
   * @return true if stream is playable and requires purchase in order to be played
   */
  private boolean requiresPurchase(Stream stream) {
    // Returns false for any non-playable stream, so HTML and CTL streams never open the billing
    // screen.
    if (!Util.isPlayable(stream)) {
      // not a playable stream,
      // nothing more to do, because this method only concerns playable streams
      return false;
    }
    if (stream != null && stream.getChannel() != null && stream.getChannel().getPremiumContent()) {
      // content is premium, let's check if the user is premium
      boolean isPremium = PlayBillingManager.getInstance().isPremiumUser();
      return !isPremium;
    }
    return false;
  }

  /**
   * Goes through play, so the purchase and restriction checks also apply to alarms. A one-shot
   * alarm is disabled afterwards and an AlarmDataEvent is sent so subscribers can refresh.
   * Repeating alarms stay enabled.
   */
  public void playAlarmStream() {
    Stream streamToPlay = alarmState.getStreamToPlay();
    PlayerManager.getInstance().play(streamToPlay);
    if (alarmState.getStreamToPlay() != null) {
      AnalyticsManager.getInstance()
          .trackAlarmTriggered(
              StationManager.getInstance().getStationForChannel(streamToPlay.getChannel().getId()),
              streamToPlay.getId(),
              streamToPlay.getName());
    }

    // In case of single time alarm, disable it
    if (!alarmState.isRepeat()) {
      alarmState.disable();
      alarmDataEventSubject.onNext(new AlarmDataEvent());
    }
  }

  /**
   * Passes a play on to the cast client or to the entry-action stream, after filtering repeats.
   * For example, play s1 at t=0 passes; s1 again at t=2 s is dropped while lastAction is PLAY; s1
   * at t=4 s passes; s2 at t=1 s also passes.
   */
  private void internalPlay(Stream stream) {

    // Ignore a repeated play request (or a null stream) within 3 seconds of the last one
    if ((stream == null
            || (lastStream != null
                && lastStream.getId().equals(stream.getId())
                && lastAction == EntryAction.Action.PLAY))
        && System.currentTimeMillis() - lastActionMS < 3000) {
      return;
    }

    // The time and lastStream update only when a request passes the filter, so dropped requests do
    // not extend the window.
    lastActionMS = System.currentTimeMillis();
    lastStream = stream;
    if (stream != null && stream.getLive() && Util.isAudio(stream)) {
      // Live audio urls are stored under default_live_url; other stream kinds leave the stored
      // value alone.
      sharedPreferences.edit().putString("default_live_url", stream.getUrl()).apply();
    }

    if (playbackLocation == PlaybackLocation.CAST) {
      // A stop (no stream) stops the remote media
      if (stream == null) {
        pauseRemoteMedia();
      } else if (getLastEvent().getEntry() != null
          && getLastEvent().getEntry().getId().equals(stream.getId())) {
        // Resumes the same entry on the cast device from the saved progress. For example,
        // lastProgress 42 s gives a start position of 42000 ms.
        loadRemoteMedia(stream, getLastProgress() * 1000, true);
      } else {
        // Pause the current remote media before loading the new one
        pauseRemoteMedia();
        loadRemoteMedia(stream, 0, true);
      }
    } else {
      // LOCAL and CAR both take this path. PLAY also starts the player service if it is not
      // running.
      updateEntryAction(stream, Action.PLAY);
    }
  }

  /**
   * Stops playback only when Util reports the last stream as DailyMotion. Any Throwable, including
   * one from stop, is swallowed.
   */
  void releaseDMPlayerIfLastStreamDailyMotion() {
    try {
      if (Util.isDailyMotion(lastStream)) {
        stop();
      }
    } catch (Throwable errTh) {
      // just in case...
    }
  }

  /**
   * Starts the service first for PLAY, records the action, then emits it. Because the subject
   * replays its last item, a service that subscribes after this call still receives the action.
   */
  private void updateEntryAction(Stream stream, Action action, int progress) {
    // Make sure the player service is running before a play action
    if (action == Action.PLAY) {
      ensureServiceRunning();
    }

    lastAction = action;
    entryActionSubject.onNext(new EntryAction(action, stream, progress));

    // Ids are read with null guards because stop, seek and recording actions carry no stream.
    String streamId = (stream != null) ? stream.getId() : null;
    String lastStreamId = (lastStream != null) ? lastStream.getId() : null;

    Log.d(
        TAG,
        "updatePlayerState:: "
            + "updateEntryAction - stream: "
            + streamId
            + "; "
            + "lastStream: "
            + lastStreamId
            + "; "
            + "action: "
            + action);
  }

  private void updateEntryAction(Stream stream, Action action) {
    updateEntryAction(stream, action, /* progress */ 0);
  }

  /**
   * Looks for ExoPlayerService among the running services and starts it only when it is absent.
   * Any failure is logged, and the caller still emits its action.
   */
  private void ensureServiceRunning() {
    try {
      ActivityManager manager =
          (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      for (ActivityManager.RunningServiceInfo runningServiceInfo :
          manager.getRunningServices(Integer.MAX_VALUE)) {
        // Matched by fully qualified class name against each running service's component.
        if (ExoPlayerService.class.getName().equals(runningServiceInfo.service.getClassName())) {
          Log.d(TAG, "ExoPlayerService is already running");
          // Service is running. No need to start a new one
          return;
        }
      }

      // Start the service since it is not running yet
      Intent startServiceIntent = new Intent();
      // Explicit component built from this app's package name and the service class name, so no
      // intent resolution is involved.
      startServiceIntent.setClassName(
          context.getPackageName(), "com.fenvitor.player.library.managers.media.ExoPlayerService");

      // startForegroundService is only available from SDK 26
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // A service started this way must call startForeground soon after, or the platform stops
        // the app.
        context.startForegroundService(startServiceIntent);
      } else {
        context.startService(startServiceIntent);
      }

      Log.d(TAG, "Started ExoPlayerService to handle play action");
    } catch (Exception e) {
      Log.e(TAG, "Failed to start ExoPlayerService", e);
    }
  }

  /**
   * Results are delivered on the main thread. A new subscriber first gets the latest event, and
   * errors are only logged. The caller owns the returned Subscription and must unsubscribe it.
   */
  public Subscription subscribeToEntryEvents(Action1<EntryEvent> action1) {
    return entryEventObservable
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            action1,
            e -> Log.e(TAG, "Exception occurred while subscribing to player events", e));
  }

  /**
   * No replay, so a new subscriber waits for the next live schedule change.
   */
  public Subscription subscribeToLiveSchedule(Action1<LiveScheduleEvent> action1) {
    return liveScheduleEventSubject
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(action1, e -> Log.d(TAG, "Could not subscribe to live events", e));
  }

  /**
   * Single entry point for state changes. It drops events with no entry, repeats of the same id
   * and state within 2000 ms, and STOPPED events for an entry other than the current one. For
   * example, (s1, STARTED) at 0 is accepted, (s1, STARTED) at 1.5 s is dropped, (s1, PAUSED) at
   * 1.6 s is accepted, and (s2, STOPPED) while s1 is current is dropped. synchronized keeps the
   * checks and the writes to lastEvent and lastEventMS together for concurrent callers.
   */
  public synchronized void updateEntry(EntryEvent entryEvent) {
    Log.d(TAG, "updateEntry " + entryEvent);
    if (entryEvent.getEntry() == null
        || (isSameEvent(entryEvent)
            && System.currentTimeMillis() - lastEventMS < 2000) // Filtering repeats within 2sec
        || isStoppingAnotherEntry(entryEvent)) {
      Log.e(TAG, "Skipping this event: it's repeated or invalid");
      return;
    }
    // Only accepted events restart the window. Repeats at 1 s and 1.9 s are dropped, and a repeat
    // at 2.1 s is accepted.
    lastEventMS = System.currentTimeMillis();

    // A NONE state after a play action turns the last action into a pause
    if (lastAction != null
        && lastAction == Action.PLAY
        && entryEvent.getState() == EntryEvent.State.NONE) {
      // A NONE state after PLAY means the player went idle. Recording PAUSE here keeps
      // internalPlay's duplicate filter from dropping the next play of the same stream.
      lastAction = Action.PAUSE;
    }
    lastEvent = entryEvent;

    // Emitted while holding the lock, so subscribers receive events in the same order they were
    // accepted.
    entryEventSubject.onNext(entryEvent);
  }

  /**
   * Same entry id and same state as lastEvent. The caller combines this with the time window.
   */
  private boolean isSameEvent(EntryEvent entryEvent) {
    return lastEvent != null
        && entryEvent.getState() == lastEvent.getState()
        && isSameEntry(entryEvent);
  }

  /**
   * Returns false whenever either side or either id is null, so missing ids never count as a
   * match.
   */
  private boolean isSameEntry(EntryEvent entryEvent) {
    return lastEvent != null
        && entryEvent != null
        && lastEvent.getEntry() != null
        && entryEvent.getEntry() != null
        && (lastEvent.getEntry().getId() != null && entryEvent.getEntry().getId() != null)
        && lastEvent.getEntry().getId().equals(entryEvent.getEntry().getId());
  }

  /**
   * Only STOPPED events are checked. An event with a different id and any other state counts as a
   * normal switch.
   */
  private boolean isStoppingAnotherEntry(EntryEvent entryEvent) {
    return entryEvent.getState() == EntryEvent.State.STOPPED
        && lastEvent != null
        && lastEvent.getEntry() != null
        && entryEvent.getEntry() != null
        && !lastEvent.getEntry().getId().equals(entryEvent.getEntry().getId());
  }

  /**
   * No scheduler is applied, so actions arrive on the thread that calls updateEntryAction. The
   * newest earlier action is replayed on subscribe.
   */
  Subscription subscribeToEntryAction(Action1<EntryAction> action1) {
    return entryActionSubject.subscribe(
        action1,
        e -> {
          e.printStackTrace();
        });
  }

  /**
   * Null until the first event is accepted by updateEntry.
   */
  public EntryEvent getLastEvent() {
    return lastEvent;
  }

  public String getLastStreamIdPlayed() {
    if (lastEvent != null && lastEvent.getEntry() != null) {
      return lastEvent.getEntry().getId();
    }
    return null;
  }

  /**
   * stream may be null, as in pause(). Locally the PAUSE then carries no stream.
   */
  public void pause(Stream stream) {
    if (playbackLocation == PlaybackLocation.CAST) {
      pauseRemoteMedia();
    } else {
      updateEntryAction(stream, Action.PAUSE);
    }
  }

  public void pause() {
    pause(null);
  }

  /**
   * Same as playCurrent, with extra logging of the last event.
   */
  public void play() {
    Log.d(TAG, "Last event:" + lastEvent);
    if (lastEvent != null) {
      Log.d(TAG, "Entry last event:" + lastEvent.getEntry());
    }
    if (lastEvent != null && lastEvent.getEntry() != null) {
      play(lastEvent.getEntry());
    }
  }

  /**
   * Sent directly as STOP, so internalPlay's 3-second repeat filter does not apply.
   */
  public void stopLive() {
    updateEntryAction(null, Action.STOP);
  }

  /**
   * Stop is expressed as play(null): a null stream is playable, so the service gets a PLAY of no
   * stream and drops its player. stopLive and stopStreamStation send explicit STOP actions instead.
   */
  public void stop() {
    play(null);
  }

  /**
   * After sending, lastAction is set to PLAY, replacing the STOP_STREAM_STATION value recorded by
   * updateEntryAction. A later NONE event then turns it into PAUSE in updateEntry.
   */
  public void stopStreamStation() {
    updateEntryAction(null, Action.STOP_STREAM_STATION);
    lastAction = Action.PLAY;
  }

  /**
   * progress is in seconds: seek(30) while casting seeks to 30000 ms. A SEEK event carrying the
   * progress as text follows, and updateEntry drops it when the same stream already had a SEEK
   * within 2 seconds.
   */
  public void seek(int progress) {
    if (playbackLocation == PlaybackLocation.CAST) {
      seekRemoteMedia(progress);
    } else {
      updateEntryAction(null, Action.SEEK, progress);
    }

    if (lastStream != null) {
      updateEntry(
          new EntryEvent(lastStream, EntryEvent.State.SEEK, 0, String.valueOf(progress)));
    }
  }

  /**
   * Unlike seek, there is no cast branch: the action goes to the subject whatever playbackLocation
   * is.
   */
  public void forward(int progress) {
    updateEntryAction(null, Action.FORWARD, progress);
  }

  public void backward(int progress) {
    updateEntryAction(null, Action.BACKWARD, progress);
  }

  /**
   * Errors are ignored, and only events sent after subscribing arrive.
   */
  public Subscription subscribeToProgressEvent(Action1<ProgressEvent> progressEventAction) {
    return progressEventSubject.subscribe(progressEventAction, e -> {});
  }

  /**
   * Publishes the progress, keeps it in memory, and stores it per entry. For example, entry "s1"
   * at 65 s writes last_progress_s1 = 65. An event without an entry updates only the in-memory
   * value.
   */
  void updateProgress(ProgressEvent progressEvent) {
    progressEventSubject.onNext(progressEvent);
    // Save last progress for entry
    lastProgress = progressEvent.getProgress();
    if (progressEvent.getEntry() != null) {
      sharedPreferences
          .edit()
          .putInt(KEY_LAST_PROGRESS + progressEvent.getEntry().getId(), progressEvent.getProgress())
          .apply();
    }
  }

  /**
   * Returns 0 for a stream whose progress was never stored.
   */
  public int getLastProgress(Stream entry) {
    return sharedPreferences.getInt(KEY_LAST_PROGRESS + entry.getId(), 0);
  }

  /**
   * Only STARTED counts, so PREPARING and PAUSED report false.
   */
  public boolean isPlaying() {
    return lastEvent != null && lastEvent.getState() == EntryEvent.State.STARTED;
  }

  /**
   * equalsIgnoreCase returns false for a null streamId, so that case reports not playing.
   */
  public boolean isStreamPlaying(String streamId) {
    return lastEvent != null
        && lastEvent.getEntry() != null
        && lastEvent.getEntry().getId().equalsIgnoreCase(streamId)
        && lastEvent.getState() == EntryEvent.State.STARTED;
  }

  public boolean isStreamPaused(String streamId) {
    return lastEvent != null
        && lastEvent.getEntry() != null
        && lastEvent.getEntry().getId().equalsIgnoreCase(streamId)
        && lastEvent.getState() == EntryEvent.State.PAUSED;
  }

  /**
   * Package-private: track data is pushed in by the player side and relayed without filtering.
   */
  void updateTrackData(TrackDataEvent trackDataEvent) {
    trackDataEventSubject.onNext(trackDataEvent);
  }

  public Subscription subscribeToTrackDataEvent(Action1<TrackDataEvent> trackDataEventAction) {
    return trackDataEventSubject.subscribe(
        trackDataEventAction,
        e -> {
          e.printStackTrace();
        });
  }

  public Subscription subscribeToSleepTimer(Action1<SleepTimerDataEvent> dataEventAction) {
    return sleepTimerDataEventSubject.subscribe(dataEventAction, e -> {});
  }

  public Subscription subscribeToAlarmReceiver(Action1<AlarmDataEvent> dataEventAction) {
    return alarmDataEventSubject.subscribe(dataEventAction, e -> {});
  }

  /**
   * A new timer replaces any running one without sending done. Ticks start at 0 and come once a
   * second, each sending the remaining seconds. With minutes=1, ticks 0 to 59 send 60 down to 1,
   * and tick 60 ends the stream, which sends done and pauses. With minutes=0, tick 0 ends it at
   * once.
   */
  public void startSleepTimer(final long minutes) {
    if (sleepTimerSubscription != null) {
      sleepTimerSubscription.unsubscribe();
    }
    sleepTimerSubscription =
        Observable.interval(0, 1, TimeUnit.SECONDS)
            // takeWhile comes after observeOn: its end unsubscribes what is before it, which would
            // drop an end still on its way to the main thread
            .observeOn(AndroidSchedulers.mainThread())
            .takeWhile(timePassed -> timePassed != minutes * 60)
            .subscribe(
                timePassed -> {
                  Log.i(TAG, "Sleep timer: timePassed:" + timePassed);
                  SleepTimerDataEvent sleepTimerDataEvent =
                      new SleepTimerDataEvent(
                          minutes * 60 - timePassed, SleepTimerDataEvent.Status.progress);
                  sleepTimerDataEventSubject.onNext(sleepTimerDataEvent);
                },
                e -> {
                  Log.e(TAG, e.getMessage(), e);
                },
                () -> {
                  Log.i(TAG, "Sleep timer has been finished....");
                  SleepTimerDataEvent sleepTimerDataEvent =
                      new SleepTimerDataEvent(0, SleepTimerDataEvent.Status.done);
                  sleepTimerDataEventSubject.onNext(sleepTimerDataEvent);
                  // Pauses whichever stream is active, locally or on the cast device.
                  getInstance().pause();
                });
  }

  /**
   * Stops the countdown without sending a done event and without pausing.
   */
  public void cancelSleepTimer() {
    if (sleepTimerSubscription != null) {
      sleepTimerSubscription.unsubscribe();
    }
  }

  public boolean alarmActive() {
    return alarmState != null && alarmState.isEnabled();
  }

  /**
   * Replaces the stored state, cancels the alarms the previous state set, then schedules the new
   * ones. Repeating alarms get one weekly alarm per listed day, and one-shot alarms get a single
   * wake-up. A disabled state cancels and schedules nothing.
   */
  public void handleAlarm(Context context, AlarmState alarmState) {
    AlarmState previousAlarmState = this.alarmState;
    this.alarmState = alarmState;
    // Schedule on AlarmManager the pending intent
    Intent intent = new Intent(context, AlarmReceiver.class);
    // Extras do not take part in PendingIntent matching, so a new StreamToPlay value still refers
    // to the same PendingIntents as before.
    intent.putExtra("StreamToPlay", alarmState.getStreamToPlayUrl());
    AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    // Cancel any alarms first, those that the previous state set
    cancelAlarms(context, intent, alarm, previousAlarmState);

    if (alarmState.isEnabled()) {
      if (alarmState.isRepeat()) {
        // Setup the alarms for the given calendar days, repeating every week on the same day.
        for (int i = 0; i < alarmState.getRepeatCalendarDays().size(); i++) {
          int calendarDay = alarmState.getRepeatCalendarDays().get(i);

          // The request code is the index in the repeat-days list. cancelAlarms rebuilds the same
          // codes and the same intent from this state to find these PendingIntents when the
          // next state replaces it.
          PendingIntent recurringAlarm =
              Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                  ? PendingIntent.getBroadcast(
                      context, i, intent, PendingIntent.FLAG_IMMUTABLE)
                  : PendingIntent.getBroadcast(context, i, intent, 0);

          // A clone, so the state's own alarm date is not changed by setting the weekday. If the
          // result is before now, it moves a week ahead, so the first fire is in the future.
          Calendar day = (Calendar) alarmState.getAlarmDate().clone();
          day.set(Calendar.DAY_OF_WEEK, calendarDay);

          if (day.getTimeInMillis() < System.currentTimeMillis()) {
            day.add(Calendar.DAY_OF_YEAR, 7);
          }
          // Repeats every 7 × 24 h = 604,800,000 ms on the same weekday and time.
          alarm.setRepeating(
              AlarmManager.RTC_WAKEUP,
              day.getTimeInMillis(),
              AlarmManager.INTERVAL_DAY * 7,
              recurringAlarm);
        }
      } else {
        PendingIntent onceAlarm =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getBroadcast(context, 0, intent, 0);
        // Setup a one time alarm
        if (alarmState.getAlarmDate().getTimeInMillis() < System.currentTimeMillis()) {
          // If the alarm time has already passed, move it to the next day.
          alarmState.getAlarmDate().add(Calendar.DATE, 1);
        }
        // From API 19 on, AlarmManager.set may deliver the alarm inexactly.
        alarm.set(
            AlarmManager.RTC_WAKEUP, alarmState.getAlarmDate().getTimeInMillis(), onceAlarm);
      }
    } else {
      alarmState.disable();
    }
  }

  /**
   * Rebuilds the PendingIntents with the same intent and request codes that handleAlarm used for
   * this state, which is how AlarmManager matches them for cancel. The repeat flag decides which
   * codes to rebuild.
   */
  private void cancelAlarms(
      Context context, Intent intent, AlarmManager alarm, AlarmState alarmState) {
    // When checking to see if we should disable any previous alarms, key off of the repeat flag.
    if (alarmState.isRepeat()) {
      // Remove any repeating alarms
      for (int i = 0; i < alarmState.getRepeatCalendarDays().size(); i++) {
        PendingIntent recurringCheckAlarm =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.getBroadcast(
                    context, i, intent, PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getBroadcast(context, i, intent, 0);
        alarm.cancel(recurringCheckAlarm);
      }
    } else {
      // Remove any one time alarms. If it's not active, this simply passes through.
      PendingIntent onceCheckAlarm =
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
              ? PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
              : PendingIntent.getBroadcast(context, 0, intent, 0);
      alarm.cancel(onceCheckAlarm);
    }
  }

  public AlarmState getAlarmState() {
    return alarmState;
  }

  /**
   * In seconds, taken from the latest progress event of any entry.
   */
  public int getLastProgress() {
    return lastProgress;
  }

  public EntryPlayer getEntryPlayer() {
    return entryPlayer;
  }

  void setEntryPlayer(EntryPlayer entryPlayer) {
    this.entryPlayer = entryPlayer;
  }

  /**
   * Builds the cast session listener. It must run before addSessionManagerListener, which
   * registers this field.
   */
  private void setupCastListener() {
    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

    castSessionSessionManagerListener =
        new SessionManagerListener<CastSession>() {

          @Override
          public void onSessionEnded(CastSession session, int error) {
            Log.d(TAG, "cast onSessionEnded");
            // Ended, resume-failed and start-failed sessions all return playback to LOCAL through
            // the same path.
            onApplicationDisconnected();
          }

          @Override
          public void onSessionResumed(CastSession session, boolean wasSuspended) {
            Log.d(TAG, "cast onSessionResumed");
            onApplicationConnected(session);
          }

          @Override
          public void onSessionResumeFailed(CastSession session, int error) {
            Log.d(TAG, "cast onSessionResumeFailed");
            onApplicationDisconnected();
          }

          @Override
          public void onSessionStarted(CastSession session, String sessionId) {
            Log.d(TAG, "cast onSessionStarted");
            onApplicationConnected(session);
          }

          @Override
          public void onSessionStartFailed(CastSession session, int error) {
            Log.d(TAG, "cast onSessionStartFailed");
            onApplicationDisconnected();
          }

          @Override
          public void onSessionStarting(CastSession session) {
            Log.d(TAG, "cast onSessionStarting");
          }

          @Override
          public void onSessionEnding(CastSession session) {
            Log.d(TAG, "cast onSessionEnding");

            // Stops the remote media before the session closes. With no remote client, there is
            // nothing to stop.
            RemoteMediaClient client = session.getRemoteMediaClient();
            if (client == null) {
              return;
            }
            client.stop();
          }

          @Override
          public void onSessionResuming(CastSession session, String sessionId) {
            Log.d(TAG, "cast onSessionResuming");
          }

          @Override
          public void onSessionSuspended(CastSession session, int reason) {
            Log.d(TAG, "cast onSessionSuspended");
          }

          // Moves active playback to the new session. If the last state is STARTED or PREPARING,
          // local playback is paused and the entry is loaded remotely at the saved progress with
          // autoplay. updateEntryAction is called directly, because pause() would go to the cast
          // client once the route callback has set CAST.
          private void onApplicationConnected(CastSession castSession) {
            PlayerManager.this.castSession = castSession;
            playStartTime = SystemClock.elapsedRealtime();
            if (lastEvent != null
                && (lastEvent.getState() == EntryEvent.State.STARTED
                    || lastEvent.getState() == EntryEvent.State.PREPARING)) {
              // Pause local playback and continue it on the cast device
              updateEntryAction(getLastEvent().getEntry(), Action.PAUSE);
              loadRemoteMedia(
                  getLastEvent().getEntry(), getLastProgress() * 1000, /* autoPlay */ true);
            }
            playbackLocation = PlaybackLocation.CAST;
          }

          // Switches to LOCAL first so later requests go local. A STARTED entry gets a direct PLAY
          // action, which skips internalPlay's filter. The entry is then published as PAUSED, with
          // the ms elapsed since the remote start as its position.
          private void onApplicationDisconnected() {
            playbackLocation = PlaybackLocation.LOCAL;
            if (lastEvent != null && lastEvent.getState() == EntryEvent.State.STARTED) {
              // means that if we are playing => play locally

              updateEntryAction(getLastEvent().getEntry(), Action.PLAY);
            }

            if (getLastEvent() != null && getLastEvent().getEntry() != null) {
              // player will show the pause button
              updateEntry(
                  new EntryEvent(
                      getLastEvent().getEntry(),
                      EntryEvent.State.PAUSED,
                      getTimeSinceLastPlay()));
            }

            // Resetting to 0 makes getTimeSinceLastPlay report 0 until the next remote start.
            playStartTime = 0;
          }
        };
  }

  /**
   * startPosition is in ms. The sequence is: STOPPED for the current entry, PREPARING for the new
   * one, restart the elapsed-time clock, swap the progress listener, load, then PREPARING again. A
   * null session or client ends early. Those checks come after the first events are sent and
   * playStartTime is set.
   */
  private void loadRemoteMedia(final Stream entry, int startPosition, boolean autoPlay) {

    if (castSession == null) {
      return;
    }

    // stop the current entry
    updateEntry(
        new EntryEvent(
            getLastEvent().getEntry(), EntryEvent.State.STOPPED, getTimeSinceLastPlay()));
    // load the new entry, show progress bar
    updateEntry(new EntryEvent(entry, EntryEvent.State.PREPARING, 0));
    playStartTime = SystemClock.elapsedRealtime();

    RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
    if (remoteMediaClient == null) {
      return;
    }

    // Registers this object so onStatusUpdated maps remote player states into entry events.
    remoteMediaClient.addListener(this);

    // The progress listener fires every 1000 ms. Milliseconds are converted to whole seconds, so
    // 65400 ms becomes 65. Ticks with an unknown duration (0 or less) are skipped. The previous
    // entry's listener goes, so progress is reported for the loaded entry alone.
    if (castProgressListener != null) {
      remoteMediaClient.removeProgressListener(castProgressListener);
    }
    castProgressListener =
        (progress, duration) -> {
          if (duration > 0) {
            updateProgress(new ProgressEvent(entry, (int) (progress / 1000)));
          }
          Log.d(TAG, "cast progress " + progress + " " + duration);
        };
    remoteMediaClient.addProgressListener(castProgressListener, 1000);

    MediaLoadOptions mediaLoadOptions =
        new MediaLoadOptions.Builder().setAutoplay(autoPlay).setPlayPosition(startPosition).build();
    // Autoplay and start position come from the caller. internalPlay and onApplicationConnected
    // both pass true.
    remoteMediaClient.load(buildMediaInfo(entry), mediaLoadOptions);

    // send playing entry event
    updateEntry(new EntryEvent(entry, EntryEvent.State.PREPARING, 0));
  }

  /**
   * The title is the channel name and the subtitle is the stream name. Audio types give "audio/"
   * plus the type's string form, MP4 and YOUTUBE give "video/" plus it, and any other type falls
   * back to "audio/mp3". Live streams use STREAM_TYPE_LIVE, and a null duration becomes
   * UNKNOWN_DURATION.
   */
  private MediaInfo buildMediaInfo(Stream stream) {
    MediaMetadata mediaMetadata =
        new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);

    mediaMetadata.putString(
        MediaMetadata.KEY_SUBTITLE, stream.getName());
    mediaMetadata.putString(
        MediaMetadata.KEY_TITLE, stream.getChannel().getName());

    if (stream.getImage() != null) {
      mediaMetadata.addImage(new WebImage(Uri.parse(stream.getImage())));
    }

    String mediaMimes;
    switch (stream.getType()) {
      case AAC:
      case MP3:
      case OPUS:
      case VORBIS:
        mediaMimes = "audio/" + stream.getType().toString();
        break;
      case MP4:
      case YOUTUBE:
        mediaMimes = "video/" + stream.getType().toString();
        break;
      default:
        mediaMimes = "audio/mp3";
        break;
    }

    return new MediaInfo.Builder(stream.getUrl())
        .setStreamType(
            stream.getLive()
                ? MediaInfo.STREAM_TYPE_LIVE
                : MediaInfo.STREAM_TYPE_BUFFERED)
        .setContentType(mediaMimes)
        .setMetadata(mediaMetadata)
        .setStreamDuration(
            stream.getDuration() != null ? stream.getDuration() : MediaInfo.UNKNOWN_DURATION)
        .build();
  }

  /**
   * Publishes PAUSED with the remote elapsed ms before touching the client, so the UI updates even
   * without a session. The remote media is stopped rather than paused; a later play of the same
   * entry reloads it at the saved progress.
   */
  private void pauseRemoteMedia() {
    updateEntry(
        new EntryEvent(
            getLastEvent().getEntry(), EntryEvent.State.PAUSED, getTimeSinceLastPlay()));
    playStartTime = 0;

    if (castSession == null) {
      return;
    }
    RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
    if (remoteMediaClient == null) {
      return;
    }

    remoteMediaClient.stop();
  }

  /**
   * Milliseconds since the remote start. For example, a start at 10,000 and now at 25,500 gives
   * 15,500, and playStartTime 0 gives 0. A negative result is reported to analytics as an ERROR
   * event and is still returned.
   */
  private long getTimeSinceLastPlay() {
    long now = SystemClock.elapsedRealtime();
    long progressToSend = playStartTime > 0 ? now - playStartTime : 0;

    if (progressToSend < 0) {
      if (getLastEvent() != null && getLastEvent().getEntry() != null) {
        EntryEvent entryEventError =
            new EntryEvent(getLastEvent().getEntry(), EntryEvent.State.ERROR, progressToSend);
        AnalyticsManager.getInstance()
            .trackExtraErrorPlayerEvent(now, playStartTime, entryEventError);
      }
    }

    return progressToSend;
  }

  private void seekRemoteMedia(int progress) {
    if (castSession == null) {
      return;
    }
    RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
    if (remoteMediaClient == null) {
      return;
    }

    // progress arrives in seconds, and the cast client takes ms.
    remoteMediaClient.seek(progress * 1000);
  }

  /**
   * Expects lastEvent to be set. Recording starts only for a live entry; the action carries no
   * stream, and analytics receives a null station when the entry has no channel.
   */
  public void startRecording() {
    Stream entry = lastEvent.getEntry();
    if (entry != null && entry.getLive()) {
      updateEntryAction(/* stream */ null, Action.START_RECORDING);
      Station station =
          entry.getChannel() != null
              ? StationManager.getInstance()
                  .getStationForChannel(lastEvent.getEntry().getChannel().getId())
              : null;
      AnalyticsManager.getInstance().trackRecordingAction(station, lastEvent.getEntry());
    }
  }

  /**
   * Like startRecording, it expects lastEvent to be set and acts only for a live entry.
   */
  public void stopRecording() {
    if (lastEvent.getEntry() != null && lastEvent.getEntry().getLive()) {
      updateEntryAction(/* stream */ null, Action.STOP_RECORDING);
    }
  }

  public PlaybackLocation getPlaybackLocation() {
    return playbackLocation;
  }

  /** @return Last stream played */
  @Nullable
  public Stream getLastStream() {
    return lastStream;
  }

  /**
   * Each subscription is unsubscribed and set to null, so a second call does nothing.
   */
  private void cleanSubscriptions() {
    if (channelsSubscription != null) {
      channelsSubscription.unsubscribe();
      channelsSubscription = null;
    }

    if (liveScheduleSubscription != null) {
      liveScheduleSubscription.unsubscribe();
      liveScheduleSubscription = null;
    }
  }

  /**
   * Creates a clone stream object using urlAdFull.
   *
   * @param stream
   * @return the clone, or the given stream if its urlAdFull equals its url
   */
  public Stream createAdFullStream(Stream stream) {
    // No separate adFull url, return the stream itself
    if (stream.getUrlAdFull().equals(stream.getUrl())) {
      return stream;
    }

    // Create a clone stream. Copy all properties on stream object
    Stream adFullStream = new Stream();
    // The clone plays the ad-full url while keeping the original stream's metadata.
    adFullStream.setUrl(stream.getUrlAdFull());
    adFullStream.setLive(stream.getLive());
    adFullStream.setType(stream.getType());
    // The suffix marks the clone. For example, "s1" becomes "s1_adFull_stream", which
    // isClonedStream detects.
    adFullStream.setId(stream.getId() + AD_FULL_STREAM_SUFFIX);
    adFullStream.setChannel(stream.getChannel());
    adFullStream.setName(stream.getName());
    adFullStream.setDescription(stream.getDescription());
    adFullStream.setImage(stream.getImage());
    adFullStream.setNeedsAuth(stream.getNeedsAuth());
    adFullStream.setPriority(stream.getPriority());
    adFullStream.setShowArtWork(stream.getShowArtWork());
    adFullStream.setShowMetadata(stream.getShowMetadata());
    adFullStream.setSize(stream.getSize());
    adFullStream.setStreamProgramSchedule(stream.getStreamProgramSchedule());
    adFullStream.setCreationTime(stream.getCreationTime());
    adFullStream.setDuration(stream.getDuration());

    return adFullStream;
  }

  /** @return true if the stream been received here is a CLONED Stream instead of original one */
  public boolean isClonedStream(Stream stream) {
    // Purely an id check: any stream whose id ends with the suffix counts as a clone.
    return stream.getId().endsWith(AD_FULL_STREAM_SUFFIX);
  }

  /** @return true only if streams have same id even the isClonedStream flag is different */
  public boolean streamWithSameIdIgnoreAdfull(String lastStreamId, String streamId) {
    // Strips the suffix from both ids and compares them ignoring case. For example,
    // "S1_adFull_stream" and "s1" both reduce to "s1" and match.
    return removeAdFullStreamIfNeeded(lastStreamId)
        .equalsIgnoreCase(removeAdFullStreamIfNeeded(streamId));
  }

  /**
   * endsWith guarantees that lastIndexOf finds the trailing suffix. For example, "a_adFull_stream"
   * becomes "a", and "a" stays "a".
   */
  private String removeAdFullStreamIfNeeded(String streamId) {
    return streamId.endsWith(AD_FULL_STREAM_SUFFIX)
        ? streamId.substring(0, streamId.lastIndexOf(AD_FULL_STREAM_SUFFIX))
        : streamId;
  }
}
