/*
 * Keeps the player screen's controls, labels, seek bar and extra buttons in step with the playback
 * state published by PlayerManager and the station, schedule and channel managers. The constructor
 * looks up the views, applies the UI attributes and registers subscriptions to entry, progress,
 * track-data, live-schedule, channel, sleep-timer, alarm and app-visibility streams. Several of
 * these callbacks post their work onto the view so that UI changes run on the main thread. The
 * fields entry, entryState and trackDataEvent carry the current stream between callbacks:
 * showStream sets entry, and progress and track-data events are dropped unless their stream id
 * matches it. clean unsubscribes every stored subscription and detaches the playback listeners, so
 * it must be called when the owning PlayerView is torn down.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.ArtWorkManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.ProgressEvent;
import com.fenvitor.player.library.managers.media.TrackDataEvent;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.LiveScheduleEvent;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.player.broadcast.ConnectionUIListener;
import com.fenvitor.player.library.ui.engine.views.player.broadcast.ZenoBroadcastDialogFragment;
import com.fenvitor.player.library.ui.engine.views.player.broadcast.ZenoBroadcastManager;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils;
import com.fenvitor.player.library.ui.engine.views.station.OpenCTLBus;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.api.StatisticsApi;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.ContentRatingEvent;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * This contains a collection of methods that are used to update the UI regarding state of the current stream
 */
public class PlayerViewEntryStatusUtil {
    private static final String TAG = "PlayerViewEntryStatusUtil";

    /**
     * Seconds passed to PlayerManager for each tap on the forward or backward button.
     */
    private static final int FORWARD_SECONDS = 15;
    private static final int BACKWARD_SECONDS = 15;

    // the Views needed to show/hide items
    private PlayerView playerView;

    /**
     * Null until the first channel emission arrives. It holds the filtered channels followed by
     * non-HTML copies of the station's channels, and its first channel's first stream is the
     * fallback for the play and share buttons.
     */
    private List<Channel> channels;

    private View backwardLayout;
    private View backwardBtn;
    private ImageView playBtn;
    private View forwardLayout;
    private View forwardBtn;
    private View stopBtn;

    private ImageView zenoBroadcast;
    private View backwardLayoutSpacing;
    private View forwardLayoutSpacing;

    private ImageView miniButtonPlay;
    private TextView streamName;
    private TextView channelName;
    private TextView bottomStreamName;
    private TextView bottomChannelName;
    private SeekBar videoProgress;
    private TextView elapsedTime;
    private TextView remainingTime;
    private ImageView videoThumbnail;
    private RecordingButton recordingButton;
    /**
     * Read once from the UI attributes with a default of false; showStream checks it before
     * showing the recording button.
     */
    private boolean enableAudioRecording;

    private ImageView alarmIcon;

    private View ctlBackground;
    private TextView ctlStreamName;
    private View ctlButton;
    private View ctlControls;
    private View ctlHeader;
    private Subscription channelsSubscription;
    private Subscription trackDataSubscription;
    /**
     * Latest track metadata whose stream id matched the current entry. It is cleared on PREPARING
     * so the old stream's metadata is not shown for a new one, and it is read by
     * setChannelNameLogic and sendContentRatingEvent.
     */
    private TrackDataEvent trackDataEvent;
    private Subscription entryEventSubscription;
    private Subscription progressSubscription;
    /**
     * Statistics API client, used here only to send content rating events.
     */
    private ANRetrofit<StatisticsApi> anRetrofit;

    private View likeLayout;
    private View likeBtn;
    private View likeBtnAnim;
    private View dislikeLayout;
    private View dislikeBtn;
    private View dislikeBtnAnim;

    private View view;
    private View playerControls;
    private View socialContainer;
    /**
     * Stream currently shown; only showStream assigns it, and most callbacks return early while it
     * is still null.
     */
    private Stream entry;
    /**
     * State of the previous entry event, compared with the next one so the channel name is
     * recomputed only when the state actually changes.
     */
    private EntryEvent.State entryState;

    private View homeLabel;
    private boolean showHomeLabel;
    /**
     * Largest gap between the seek bar position and an incoming progress value that still counts
     * as no movement; for example a bar at 100 and an event at 108 differ by 8, which is inside
     * the threshold.
     */
    private int LIVE_SEEKING_THRESHOLD = 10;
    /**
     * Live seekable streams are never seeked to this position or below; a drop at 4 is sent as a
     * seek to 10.
     */
    private int LIVE_SEEKING_LOWER_LIMIT = 10;

    // the Views needed for the SleepTimer
    private View sleepTimerActive;
    private ImageView sleepTimerInactive;
    private Subscription sleepTimerDataSubscription;
    private Subscription alarmDataSubscription;

    private Subscription liveScheduleSubscription;

    /**
     * Created on the constructing thread and used only to delay broadcast button updates, so
     * clearing all of its pending callbacks affects nothing else.
     */
    private Handler handler = new Handler();
    /**
     * Replaced by a new animator on every rating click.
     */
    private ValueAnimator bounceValueAnimator;
    private Subscription appStateSubscription;

    /**
     * Needs a PlayerView whose view is already inflated, because every lookup below goes through
     * playerView.getView().
     */
    PlayerViewEntryStatusUtil(PlayerView playerView) {

        this.playerView = playerView;

        // Base URL comes from a string resource, so the client is built once per instance.
        anRetrofit = new ANRetrofit.Builder<StatisticsApi>()
                .baseUrl(playerView.getContext().getString(R.string.an_player_api))
                .setService(StatisticsApi.class).build();

        view = playerView.getView();

        backwardBtn = view.findViewById(R.id.backward_button);
        playBtn = view.findViewById(R.id.play_button);
        stopBtn = view.findViewById(R.id.stop_button);
        forwardBtn = view.findViewById(R.id.forward_button);
        forwardLayout = view.findViewById(R.id.forward_layout);
        backwardLayout = view.findViewById(R.id.backward_layout);
        forwardLayoutSpacing = view.findViewById(R.id.forward_layout_spacing);
        backwardLayoutSpacing = view.findViewById(R.id.backward_layout_spacing);

        likeLayout = view.findViewById(R.id.like_layout);
        likeBtn = view.findViewById(R.id.like);
        likeBtnAnim = view.findViewById(R.id.like_anim);
        dislikeLayout = view.findViewById(R.id.dislike_layout);
        dislikeBtn = view.findViewById(R.id.dislike);
        dislikeBtnAnim = view.findViewById(R.id.dislike_anim);

        zenoBroadcast = view.findViewById((R.id.zeno_broadcast));

        ImageView shareButton = view.findViewById(R.id.share_button);

        miniButtonPlay = view.findViewById(R.id.mini_button_play);
        streamName = view.findViewById(R.id.player_stream_name);
        channelName = view.findViewById(R.id.player_station_name);
        bottomStreamName = view.findViewById(R.id.stream_name);
        bottomChannelName = view.findViewById(R.id.channel_name);
        videoProgress = view.findViewById(R.id.video_progress);
        elapsedTime = view.findViewById(R.id.elapsed_time);
        remainingTime = view.findViewById(R.id.remaining_time);
        videoThumbnail = view.findViewById(R.id.video_thumbnail);
        recordingButton = view.findViewById(R.id.recording_button);

        ctlBackground = playerView.getView().findViewById(R.id.ctl_background);
        ctlControls = playerView.getView().findViewById(R.id.player_ctl_controls);
        ctlStreamName = playerView.getView().findViewById(R.id.ctl_stream_title);
        ctlButton = playerView.getView().findViewById(R.id.ctl_stream_button);
        ctlHeader = playerView.getView().findViewById(R.id.ctl_header);
        playerControls = playerView.getView().findViewById(R.id.bottom_layout);
        socialContainer = playerView.getView().findViewById(R.id.social_container);
        homeLabel = playerView.getView().findViewById(R.id.home_label);

        // Kept in a field because showStream checks it again for each stream it shows.
        enableAudioRecording = playerView.getUIAttributeBooleanValue("enable_audio_recording", false);

        // Mini player button colours come from UI attributes and fall back to the library's own
        // colour resources when the attribute is absent.
        int playerCtaColor = playerView.getColorUIAttribute("miniplayer_cta_color", playerView.getColor(R.color.content_semi_transparent_bg_dark));
        int playerCtaBackground = playerView.getColorUIAttribute("miniplayer_cta_background", playerView.getColor(R.color.an_poster_overlay));
        showHomeLabel = playerView.getContext().getResources().getBoolean(R.bool.an_cfg_show_home_label_in_player);

        // resize the stream name when the channel name visibility changes
        channelName.setTag(channelName.getVisibility());
        // The global layout listener fires on every layout pass; the tag remembers the last seen
        // visibility so the stream name is resized only when the channel name really appears or
        // disappears.
        channelName.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int newVisibility = channelName.getVisibility();

            if (((int) channelName.getTag()) != newVisibility) {
                channelName.setTag(channelName.getVisibility());

                // A visible channel name means two lines of text, so the stream name gets the
                // smaller two-line size; otherwise it takes the single-line size.
                if (newVisibility == View.VISIBLE) {
                    streamName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            playerView.getContext().getResources().getDimension(R.dimen.an_player_stream_name));
                } else {
                    streamName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            playerView.getContext().getResources().getDimension(R.dimen.an_player_stream_name_single));
                }
            }
        });

        // Starts with the play icon because no entry event has arrived yet.
        miniButtonPlay.setImageResource(R.drawable.p_u_play_stream_simple_alternate);
        miniButtonPlay.setColorFilter(playerCtaColor);
        ((GradientDrawable) miniButtonPlay.getBackground()).setColor(playerCtaBackground);

        TextView ctlInfoText = playerView.getView().findViewById(R.id.ctl_stream_info);
        // The CTL panel texts come from StringsManager rather than directly from resources, so
        // they follow its translations.
        ctlInfoText.setText(StringsManager.getInstance().getString(R.string.an_ctl_listen_warning));

        TextView ctlHeaderText = playerView.getView().findViewById(R.id.ctl_header_title);
        ctlHeaderText.setText(StringsManager.getInstance().getString(R.string.an_ctl_stream_not_available));

        TextView ctlMessageText = playerView.getView().findViewById(R.id.ctl_message);
        ctlMessageText.setText(StringsManager.getInstance().getString(R.string.an_call_to_listen));


        // Must run after the like and dislike views are looked up above, since it attaches
        // listeners to them.
        setupContentRating();

        // show the SleepTimer if enabled
        View sleepTimer = view.findViewById(R.id.sleep_timer);

        // The sleep timer is shown unless the attribute explicitly turns it off; its default is
        // true.
        if (playerView.getUIAttributeBooleanValue("enable_sleep_timer", true)) {

            sleepTimer.setVisibility(View.VISIBLE);

            sleepTimerActive = view.findViewById(R.id.sleep_timer_active);
            sleepTimerInactive = view.findViewById(R.id.sleep_timer_inactive);

            // apply the translated "SLEEP" string on the sleep button label
            ((TextView) sleepTimerActive.findViewById(R.id.sleep_timer_label)).setText(StringsManager.getInstance().getString(R.string.an_sleep_label).toUpperCase());

            sleepTimerInactive.setOnClickListener(v -> {
                showSleepTimerDialog(playerView);
            });

            sleepTimerActive.setOnClickListener(v -> showSleepTimerDialog(playerView));

            // keep the sleep timer views in sync with the running timer
            sleepTimerDataSubscription = PlayerManager.getInstance().subscribeToSleepTimer(sleepTimerData -> {
                // A finished timer swaps back to the inactive icon; otherwise only the remaining
                // time text is refreshed, formatted by DateUtil.secondsToString.
                if (sleepTimerData.isDone()) {
                    sleepTimerInactive.setVisibility(View.VISIBLE);
                    sleepTimerActive.setVisibility(View.GONE);
                } else {
                    String remainingTime = DateUtil.secondsToString(sleepTimerData.getRemainingMinutes());
                    TextView activeText = sleepTimerActive.findViewById(R.id.sleep_timer_active_min);
                    activeText.setText(remainingTime);
                }
            });
        } else {
            sleepTimer.setVisibility(View.GONE);
        }

        alarmIcon = view.findViewById(R.id.alarm_time_icon);

        // Same pattern as the sleep timer: shown by default and hidden only when the attribute is
        // false.
        if (playerView.getUIAttributeBooleanValue("enable_alarm_clock", true)) {

            alarmIcon.setVisibility(View.VISIBLE);

            alarmIcon.setOnClickListener(v -> showAlarmDialog(playerView));

            // The icon starts from the current alarm state; after that, any alarm receiver event
            // sets it back to the inactive icon.
            if (PlayerManager.getInstance().alarmActive()) {
                alarmIcon.setImageResource(R.drawable.an_active_alarm_icon);
            } else {
                alarmIcon.setImageResource(R.drawable.an_alarm_icon);
            }

            alarmDataSubscription = PlayerManager.getInstance().subscribeToAlarmReceiver(event -> alarmIcon.setImageResource(R.drawable.an_alarm_icon));
        } else {
            alarmIcon.setVisibility(View.GONE);
        }

        // Live schedule changes are routed to updateEntry, which rewrites the names only when the
        // current entry is the schedule's live stream.
        liveScheduleSubscription = PlayerManager.getInstance().subscribeToLiveSchedule(this::updateEntry);

        shareButton.setOnClickListener(v -> {
            // Shares the last played stream when there is one; otherwise it falls back to the
            // first stream of the first channel in channels.
            Stream lastStream = PlayerManager.getInstance().getLastStream();
            if (lastStream != null) {
                ShareManager.getInstance().shareStream(lastStream);
            } else {
                ShareManager.getInstance().shareStream(channels.get(0).getStreams().get(0));
            }
        });

        // get an updated list of channels only ( recreate the channels list)
        channelsSubscription = ChannelsManager.getInstance()
                .subscribeToChannels(playerView.getStationId(), channelList -> {

                    // Each emission rebuilds the list from scratch, keeping the channels allowed
                    // by the "streams" and "hidden_streams" attributes.
                    channels = ProgramsUtils.filterChannels(channelList,
                            playerView.getUIAttributeStringListValue("streams", null),
                            playerView.getUIAttributeStringListValue("hidden_streams", null));

                    // also add a copy of every channel holding only its non-HTML streams
                    for (Channel channel : channelList) {
                        // For each channel of the unfiltered emission, collect its non-HTML
                        // streams; a channel with streams [HTML, MP3] yields a copy holding just
                        // [MP3], and a channel with only HTML streams adds nothing.
                        List<Stream> streamsToAddOnChannel = new ArrayList<>();
                        for (Stream stream : channel.getStreams()) {
                            if (stream.getType() != Stream.TypeEnum.HTML) {
                                streamsToAddOnChannel.add(stream);
                            }
                        }
                        if (streamsToAddOnChannel.size() > 0) {
                            Channel channelToAdd = new Channel();
                            channelToAdd.setDescription(channel.getDescription());
                            channelToAdd.setId(channel.getId());
                            channelToAdd.setImage(channel.getImage());
                            channelToAdd.setName(channel.getName());
                            channelToAdd.setPriority(channel.getPriority());
                            channelToAdd.setQuality(channel.getQuality());
                            channelToAdd.setStreams(streamsToAddOnChannel);
                            channelToAdd.setPremiumContent(channel.getPremiumContent());
                            channelToAdd.setStreamCount(channel.getStreamCount());
                            // Copies are appended after the filtered channels, so the same channel
                            // id can appear twice in the list.
                            channels.add(channelToAdd);
                        }
                    }

                    // When a stream is already shown, the fresh instance with the same id is
                    // looked up in the new emission and redrawn; the return stops at the first
                    // match.
                    if (entry != null) {
                        for (Channel channel : channelList) {
                            if (channel.getStreams() != null) {
                                for (final Stream stream : channel.getStreams()) {
                                    if (stream.getId() != null && stream.getId().equals(entry.getId())) {
                                        showStream(stream);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                });

        // subscribe to receive any entry updates like new entry, loading, play, pause etc
        entryEventSubscription = PlayerManager.getInstance().subscribeToEntryEvents(entryEvent -> view.post(() -> {

            // The event is handled inside a post, so the activity may already be destroyed or
            // finishing by the time this runs; both cases are skipped.
            if (playerView.getContext().isDestroyed()) {
                return;
            }

            if (playerView.getContext().isFinishing()) {
                return;
            }

            try {

                Log.d(TAG, "updatePlayerState:: subscribeToEntryEvents - Handling stream events:" + entryEvent);

                // A null event or entry only clears a leftover loading label and stops.
                if (entryEvent == null || entryEvent.getEntry() == null) {
                    Log.e(TAG, "Event received is null... Please investigate");
                    resetChannelNameLoadingIfNeeded();
                    return;
                }

                // Any state other than PREPARING ends loading, so the loading label is removed
                // before the names are recomputed below.
                if (entryEvent.getState() != EntryEvent.State.PREPARING) {
                    resetChannelNameLoadingIfNeeded();
                }

                // a different stream was set; it can also come from a set of streams that has not been shown before
                if ((entry == null || !Util.isTheSameStream(entryEvent.getEntry(), entry))
                        && entryEvent.getState() != EntryEvent.State.STOPPED) {

                    // update any Views with the new stream
                    showStream(entryEvent.getEntry());
                }

                // change the channel or stream title
                if (entryEvent.getState() == EntryEvent.State.PREPARING) {

                    // PREPARING hides the thumbnail, drops the previous track metadata and shows
                    // the loading text in both channel name labels.
                    videoThumbnail.setVisibility(View.GONE);
                    trackDataEvent = null;
                    channelName.setVisibility(View.VISIBLE);
                    channelName.setText(StringsManager.getInstance().getString(R.string.an_loading));
                    bottomChannelName.setVisibility(View.VISIBLE);
                    bottomChannelName.setText(StringsManager.getInstance().getString(R.string.an_loading));
                } else if (entryEvent.getState() == EntryEvent.State.ERROR) {

                    channelName.setVisibility(View.VISIBLE);
                    channelName.setText(StringsManager.getInstance().getString(R.string.an_stream_down_no_dial));
                    bottomChannelName.setVisibility(View.VISIBLE);
                    bottomChannelName.setText(StringsManager.getInstance().getString(R.string.an_stream_down_no_dial));

                    // show the player with the error message when the stream has an id
                    if (entryEvent.getEntry().getId() != null) {
                        GeneralActionBus.getInstance().post("show_player");
                    }
                } else if (entryState != entryEvent.getState()) {
                    // For the remaining states the channel name is recomputed only on a state
                    // change; a repeated STARTED event does nothing here.
                    setChannelNameLogic();
                }

                // PREPARING disables play and the skip buttons and enables stop; STARTED enables
                // everything and shows pause; PAUSED and every other state enable play, disable
                // stop and the skip buttons, and show the play icon.
                playBtn.post(() -> {
                    switch (entryEvent.getState()) {
                        case PREPARING:
                            disablePlay();
                            disableForwardBackward();
                            enableStop();
                            playBtn.setImageResource(R.drawable.play);
                            miniButtonPlay.setImageResource(R.drawable.p_u_play_stream_simple_alternate);
                            break;
                        case STARTED:
                            enablePlay();
                            enableStop();
                            enableForwardBackward();
                            playBtn.setImageResource(R.drawable.pause);
                            miniButtonPlay.setImageResource(R.drawable.p_u_pause_stream_simple_alternate);
                            break;
                        case PAUSED:
                            enablePlay();
                            disableStop();
                            disableForwardBackward();
                            playBtn.setImageResource(R.drawable.play);
                            miniButtonPlay.setImageResource(R.drawable.p_u_play_stream_simple_alternate);
                            break;
                        default:
                            enablePlay();
                            disableStop();
                            disableForwardBackward();
                            playBtn.setImageResource(R.drawable.play);
                            miniButtonPlay.setImageResource(R.drawable.p_u_play_stream_simple_alternate);
                            break;
                    }
                    playBtn.requestLayout();
                });

                // Content descriptions follow the new state so accessibility services announce the
                // right action.
                playBtn.setContentDescription(Util.getPlayImageContentDescription(entryEvent.getState()));
                miniButtonPlay.setContentDescription(Util.getPlayImageContentDescription(entryEvent.getState()));

                // Stored only after the comparison above so that comparison sees the previous
                // event's state.
                entryState = entryEvent.getState();

                // END lets handleAutoPlay move to the next stream of the same channel.
                if (entryEvent.getState() == EntryEvent.State.END) {
                    handleAutoPlay(entryEvent);
                }

            } catch (Exception e) {
                // Any exception while updating views is logged at debug level and swallowed.
                Log.d(TAG, "error on update stream, probably activity is finishing", e);
            }

        }));

        // subscribe to receive any progress updates
        progressSubscription = PlayerManager.getInstance().subscribeToProgressEvent(event -> {

            // Progress is ignored until a stream is shown and the event names a stream.
            if (view == null) {
                return;
            }

            if (entry == null) {
                return;
            }

            if (event.getEntry() == null) {
                return;
            }

            // Progress events for other streams, and for a stream without an id, are ignored.
            if (entry.getId() != null && entry.getId().equals(event.getEntry().getId())) {
                view.post(() -> {
                    String timePassed = TimeUtil.formatTime(event.getProgress());

                    if (event.getEntry() != null) {
                        // For on-demand streams the bar follows progress directly; showStream
                        // already set the maximum from the duration.
                        if (!event.getEntry().getLive()) {
                            videoProgress.setProgress(event.getProgress());
                        } else if (event.getEntry().getIsSeekable()) {
                            // set the progress bar to the max when nothing is set for the live streams and progress is already available
                            if (videoProgress.getMax() == 0 && event.getProgress() > 0) {
                                videoProgress.setMax(event.getProgress());
                                videoProgress.setProgress(event.getProgress());
                            }

                            // At the live edge with the event inside the threshold the elapsed
                            // label is cleared. Otherwise the bar moves only when the event is
                            // outside the threshold, and the label shows the distance to the
                            // maximum: with max 300 and bar 250, an event of 255 leaves the bar at
                            // 250 and shows -formatTime(50), while 280 moves the bar and shows
                            // -formatTime(20).
                            if (videoProgress.getMax() == videoProgress.getProgress() && isLiveSeekingProgressInsideThreshold(event)) {
                                timePassed = "";
                            } else {
                                if (!isLiveSeekingProgressInsideThreshold(event)) {
                                    videoProgress.setProgress(event.getProgress());
                                }
                                timePassed = String.format("-%s", TimeUtil.formatTime(videoProgress.getMax() - videoProgress.getProgress()));
                            }

                        }
                    }
                    // For non-seekable live streams neither branch above runs, so the label shows
                    // the raw progress formatted as a time.
                    elapsedTime.setText(timePassed);
                });
            }
        });

        trackDataSubscription = PlayerManager.getInstance().subscribeToTrackDataEvent(event -> {

            if (view == null) {
                return;
            }

            if (entry == null) {
                return;
            }

            if (event.getStream() == null) {
                return;
            }

            // Only metadata for the current entry is kept; the name update is posted because this
            // callback may run off the main thread.
            if (entry.getId() != null && entry.getId().equals(event.getStream().getId())) {
                trackDataEvent = event;
                view.post(this::setChannelNameLogic);
            }
        });

        playBtn.setOnClickListener(v -> {
            EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();

            // The current entry is toggled when it is playing or is not a cloned stream;
            // otherwise, including when no event exists yet, the first stream of the first channel
            // starts.
            if (lastEvent != null && lastEvent.getEntry() != null
                    && (lastEvent.getState() == EntryEvent.State.STARTED || !PlayerManager.getInstance().isClonedStream(lastEvent.getEntry()))) {

                // Station is null for an entry without a channel and is passed as such to
                // analytics.
                Station currentStation = lastEvent.getEntry().getChannel() != null
                        ? StationManager.getInstance().getStationForChannel(lastEvent.getEntry().getChannel().getId())
                        : null;

                if (lastEvent.getState() == EntryEvent.State.STARTED) {

                    // STARTED pauses; any other state plays the same entry again.
                    PlayerManager.getInstance().triggerPause(lastEvent.getEntry());

                    // track pause player action
                    AnalyticsManager.getInstance().trackPlayerAction(currentStation,
                            AnalyticsManager.PlayerAction.PAUSE,
                            AnalyticsManager.PlayerScreen.player);

                } else {
                    PlayerManager.getInstance().triggerPlay(lastEvent.getEntry());

                    // track play player action
                    AnalyticsManager.getInstance().trackPlayerAction(currentStation,
                            AnalyticsManager.PlayerAction.PLAY,
                            AnalyticsManager.PlayerScreen.player);
                }

            } else {
                PlayerManager.getInstance().triggerPlay(channels.get(0).getStreams().get(0));

                // track play player action
                AnalyticsManager.getInstance().trackPlayerAction(
                        StationManager.getInstance().getStationForChannel(channels.get(0).getStreams().get(0).getChannel().getId()),
                        AnalyticsManager.PlayerAction.PLAY,
                        AnalyticsManager.PlayerScreen.player);
            }

        });

        // Both skip buttons share setupSkipButton; the flag picks the direction of the skip and of
        // the rotation.
        setupSkipButton(forwardBtn, true);
        setupSkipButton(backwardBtn, false);
        // Sets up the broadcast button only when the station has the required server settings.
        setupZenoBroadcastButton();

        // Stops playback and resets the elapsed label: empty for a seekable stream, zero time
        // otherwise.
        stopBtn.setOnClickListener(v -> {
            PlayerManager.getInstance().stopLive();

            // reset the elapsed time of the player
            elapsedTime.setText(entry.getIsSeekable() ? "" : TimeUtil.formatTime(0));

            // track stop player action
            AnalyticsManager.getInstance().trackPlayerAction(
                    StationManager.getInstance().getStationForChannel(entry.getChannel().getId()),
                    AnalyticsManager.PlayerAction.STOP,
                    AnalyticsManager.PlayerScreen.player);
        });

        // The mini button just replays the main play button's click, so both follow the same
        // toggle rules.
        miniButtonPlay.setOnClickListener(v -> playBtn.callOnClick());

        videoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //no-op
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //no-op
            }

            // Seek analytics are sent with the released position before the seek request.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // track seek player action
                AnalyticsManager.getInstance().trackPlayerAction(retrieveCurrentStation(),
                        AnalyticsManager.PlayerAction.SEEK,
                        AnalyticsManager.PlayerScreen.player,
                        Long.valueOf(seekBar.getProgress()));

                //make sure we don't seek live streams to a position < LIVE_SEEKING_LOWER_LIMIT
                if (Util.isLiveAndSeekable(entry) && seekBar.getProgress() <= LIVE_SEEKING_LOWER_LIMIT) {
                    PlayerManager.getInstance().seek(LIVE_SEEKING_LOWER_LIMIT);
                } else {
                    PlayerManager.getInstance().seek(seekBar.getProgress());
                }
            }
        });

        // allow scrubbing only if the stream can be seeked
        videoProgress.setOnTouchListener((v, event) -> entry == null || Util.isLiveAndNotSeekable(entry));

        // When the app goes to the background while a YOUTUBE stream is current, the thumbnail is
        // made visible; observable errors are only printed.
        appStateSubscription = AppStateManager.getInstance().getAppVisibleObservable().subscribe(visible -> {
            if (!visible && entry != null && entry.getType() == Stream.TypeEnum.YOUTUBE && videoThumbnail != null) {
                //ensure the video thumbnail will be shown on app background
                Log.d(TAG, "show videoThumbnail");
                videoThumbnail.post(() -> videoThumbnail.setVisibility(View.VISIBLE));
            }
        }, Throwable::printStackTrace);
    }

    /**
     * If the channel name has the 'loading' value, reset both channel name views to empty
     */
    private void resetChannelNameLoadingIfNeeded() {
        // Compares with the translated loading text; any failure, such as a missing view, is
        // swallowed.
        try {
            if (StringsManager.getInstance().getString(R.string.an_loading)
                    .contentEquals(channelName.getText())) {
                channelName.setText("");
                bottomChannelName.setText("");
            }
        } catch (Throwable t) {

        }
    }

    /**
     * The layouts are dimmed while the buttons themselves are disabled; errors are printed and
     * ignored.
     */
    private void disableForwardBackward() {
        try {
            forwardLayout.setAlpha(0.5f);
            forwardBtn.setEnabled(false);
            backwardLayout.setAlpha(0.5f);
            backwardBtn.setEnabled(false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void enableForwardBackward() {
        try {
            forwardLayout.setAlpha(1f);
            forwardBtn.setEnabled(true);
            backwardLayout.setAlpha(1f);
            backwardBtn.setEnabled(true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Stop and play use the same pair of enabled flag and half or full alpha.
     */
    private void disableStop() {
        stopBtn.setEnabled(false);
        stopBtn.setAlpha(0.5f);
    }

    private void enableStop() {
        stopBtn.setEnabled(true);
        stopBtn.setAlpha(1f);
    }

    private void disablePlay() {
        playBtn.setEnabled(false);
        playBtn.setAlpha(0.5f);
    }

    private void enablePlay() {
        playBtn.setEnabled(true);
        playBtn.setAlpha(1f);
    }

    /**
     * One animator per button is created up front and reused; every tap skips, but the animation
     * restarts only once the previous run has finished.
     */
    private void setupSkipButton(View skipView, boolean forward) {
        ObjectAnimator skipAnimator = createSkipObjectAnimator(skipView, forward);

        skipView.setOnClickListener(v -> {
            if (forward) {
                PlayerManager.getInstance().forward(FORWARD_SECONDS);
            } else {
                PlayerManager.getInstance().backward(BACKWARD_SECONDS);
            }

            if (!skipAnimator.isRunning()) {
                skipAnimator.start();
            }
        });
    }

    /**
     * Rotates 45 degrees forward or -45 backward, then reverses back to rest: one repeat in
     * REVERSE mode at 200 ms each way, about 400 ms in total.
     */
    private ObjectAnimator createSkipObjectAnimator(View skipView, boolean forward) {

        float toDegrees = forward ? 45f : -45f;

        ObjectAnimator skipAnimator;

        skipAnimator = ObjectAnimator.ofPropertyValuesHolder(skipView, PropertyValuesHolder.ofFloat(View.ROTATION, toDegrees));
        skipAnimator.setRepeatCount(1);
        skipAnimator.setInterpolator(new AccelerateInterpolator());
        skipAnimator.setRepeatMode(ValueAnimator.REVERSE);
        skipAnimator.setDuration(200);

        return skipAnimator;
    }

    /**
     * The rating buttons are shown and wired only when the station enables content rating;
     * otherwise the layouts keep their layout-file visibility.
     */
    private void setupContentRating() {
        if (playerView.getStation().getEnableContentRating()) {
            likeLayout.setVisibility(View.VISIBLE);
            dislikeLayout.setVisibility(View.VISIBLE);

            likeLayout.setOnClickListener(getContentRatingListener(ContentRatingEvent.ValueEnum.LIKE, likeBtn, likeBtnAnim));
            dislikeLayout.setOnClickListener(getContentRatingListener(ContentRatingEvent.ValueEnum.DISLIKE, dislikeBtn, dislikeBtnAnim));
        }
    }

    /**
     * The clicked view is disabled until the pop animation's end listener enables it again, so a
     * rating cannot be sent twice during the animation.
     */
    private View.OnClickListener getContentRatingListener(ContentRatingEvent.ValueEnum value, View button, View animIcon) {

        return clickedView -> {
            clickedView.setEnabled(false);
            startContentRatingBounceAnimation(button);
            startContentRatingPopAnimation(animIcon, clickedView);
            sendContentRatingEvent(value);
        };
    }

    private void sendContentRatingEvent(ContentRatingEvent.ValueEnum value) {

        // Metadata text is attached only when track data for the current entry is known.
        String trackMetadata = trackDataEvent != null ? trackDataEvent.getTrackData().toString() : null;

        ContentRatingEvent contentRatingEvent = new ContentRatingEvent();
        contentRatingEvent.setValue(value);
        contentRatingEvent.setStationId(playerView.getStationId());
        // Stream id comes from the PlayerView's current stream, not from entry.
        contentRatingEvent.setStreamId(playerView.getCurrentStream().getId());
        contentRatingEvent.setTimestamp(Calendar.getInstance().getTime());
        contentRatingEvent.setTrackMetadata(trackMetadata);

        // The request runs on the io scheduler and results arrive on computation; both outcomes
        // are only logged, so no views are touched from that thread.
        anRetrofit.getService()
                .createContentRatingEvent(contentRatingEvent)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(responseBody -> {
                            Log.d(TAG, "Content rating event sent - value: " + value + " for station: " + playerView.getStationId() + " stream: " + playerView.getCurrentStream().getId());
                        }, throwable -> {
                            Log.e(TAG, "Failed to create content rating for station: " + playerView.getStationId() + " stream: " + playerView.getCurrentStream().getId());
                        }
                );
    }

    /**
     * The start offset is captured so it can be restored. The icon rises 500 pixels over 600 ms,
     * the fade starts after 300 ms and lasts 300 ms, so both end together; the end listener then
     * puts the icon back, makes it opaque and enables the rating button again.
     */
    private void startContentRatingPopAnimation(final View iconAnim, View ratingButton) {
        final float viewStartYPos = iconAnim.getTranslationY();

        iconAnim.clearAnimation();

        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(iconAnim, "translationY", -500);
        translateAnimator.setDuration(600);
        translateAnimator.start();

        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(iconAnim, "alpha", 0f);
        alphaAnimator.setDuration(300);
        alphaAnimator.setStartDelay(300);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                iconAnim.setTranslationY(viewStartYPos);
                iconAnim.setAlpha(1f);
                ratingButton.setEnabled(true);
            }
        });
        alphaAnimator.start();
    }

    /**
     * Grows the button's layout size from its current size to 1.3 times and back, 300 ms each way;
     * a 100 pixel button goes to 130 and returns to 100.
     */
    private void startContentRatingBounceAnimation(final View ratingButton) {
        final float initialWidth = ratingButton.getWidth();
        final float initialHeight = ratingButton.getHeight();
        ratingButton.setPivotX(ratingButton.getX() + ratingButton.getWidth() / 2);

        bounceValueAnimator = ValueAnimator.ofFloat(1f, 1.3f);
        bounceValueAnimator.setDuration(300);
        bounceValueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        bounceValueAnimator.setRepeatCount(1);
        bounceValueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();

            ratingButton.getLayoutParams().width = (int) (initialWidth * value);
            ratingButton.getLayoutParams().height = (int) (initialHeight * value);
            ratingButton.requestLayout();
        });
        bounceValueAnimator.start();
    }

    /**
     * The broadcast button opens the dialog on click; the connection listener swaps its icon and
     * enabled state, and after a call ends the manager is initialised again for the next call.
     */
    private void setupZenoBroadcastButton() {

        if (hasZenoBroadcastSupport()) {
            zenoBroadcast.setOnClickListener((View v) -> {
                openDialogFragment();
            });

            ConnectionUIListener connectionUIListener = new ConnectionUIListener() {

                @Override
                public void zenoLiveDidConnect() {
                    // Connection enables the button after a one second delay, while disconnection
                    // and call end apply at once.
                    enableBroadcastButton(true, R.drawable.an_zeno_broadcast_active, 1000);
                }

                @Override
                public void zenoLiveDidDisconnect() {
                    enableBroadcastButton(false, R.drawable.an_zeno_broadcast_inactive);
                }

                @Override
                public void zenoLiveCallEnded() {
                    enableBroadcastButton(false, R.drawable.an_zeno_broadcast_inactive);
                    ZenoBroadcastManager.getInstance().init(playerView.getContext(), playerView.getStation().getZenoLiveServerUrl(), playerView.getStation().getZenoLiveConferenceId());
                }
            };

            // The listener is registered before init so connection callbacks that arrive during
            // initialisation reach the button.
            ZenoBroadcastManager.initialize(connectionUIListener);
            ZenoBroadcastManager.getInstance().init(playerView.getContext(), playerView.getStation().getZenoLiveServerUrl(), playerView.getStation().getZenoLiveConferenceId());
        }
    }

    private boolean hasZenoBroadcastSupport() {
        // Support needs both a server URL and a conference id; either one empty turns it off.
        return !StringUtil.isStringEmpty(playerView.getStation().getZenoLiveServerUrl())
                && !StringUtil.isStringEmpty(playerView.getStation().getZenoLiveConferenceId());
    }

    private boolean isFirstLiveStream(Stream stream) {
        return ChannelsManager.getInstance().isFirstLiveStream(playerView.getStationId(), stream);
    }

    private void enableBroadcastButton(boolean isEnabled, int drawableId) {
        enableBroadcastButton(isEnabled, drawableId, 0);
    }

    /**
     * Pending updates are removed before posting, so only the newest state is applied; a connect
     * followed by a disconnect within one second cancels the delayed enable and leaves the button
     * disabled.
     */
    private void enableBroadcastButton(boolean isEnabled, int drawableId, int delay) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            zenoBroadcast.setEnabled(isEnabled);
            zenoBroadcast.setImageResource(drawableId);
        }, delay);
    }

    private void openDialogFragment() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction; the transaction is also added to the back stack.
        FragmentTransaction ft = playerView.getContext().getSupportFragmentManager().beginTransaction();
        // show commits this transaction, so the back-stack entry has to be added before the call
        // below.
        ft.addToBackStack(null);
        // Create and show the dialog.
        DialogFragment newFragment = new ZenoBroadcastDialogFragment();
        newFragment.show(ft, "dialog");
    }

    /**
     * With the bar at 200, an event at 210 is inside (gap 10) and one at 211 is outside.
     */
    private boolean isLiveSeekingProgressInsideThreshold(ProgressEvent event) {
        //check that the progress difference does not pass LIVE_SEEKING_THRESHOLD
        return Math.abs(videoProgress.getProgress() - event.getProgress()) <= LIVE_SEEKING_THRESHOLD;
    }

    /**
     * Makes the stream current and redraws everything that depends on it. For this thumbnail and
     * the player's logo, the logo source is tried in this order: the stream image, the channel
     * image, the default logo, then the launcher icon.
     */
    private void showStream(Stream stream) {
        Log.d(TAG, "showStream " + stream.getName());

        String logo;
        // The Glide target and the colour helper both get the same chosen logo string; the
        // launcher icon fallback passes its resource id as a string.
        if (stream.getImage() != null) { // stream logo
            logo = stream.getImage();
        } else if (stream.getChannel().getImage() != null) { // channel logo
            logo = stream.getChannel().getImage();
        } else if (playerView.getColorUtil() != null && !StringUtil
                .isStringEmpty(playerView.getColorUtil().getDefaultLogo())) {
            logo = playerView.getColorUtil().getDefaultLogo();
        } else { // app launcher icon
            logo = String.valueOf(R.mipmap.ic_launcher);
        }
        GlideManager.getGlide(playerView.getContext(), logo).into(videoThumbnail);
        playerView.getColorUtil().loadLogo(logo);

        // Assigned before the view updates because showCtlPlayer, setChannelNameLogic and the
        // checks below all read entry.
        entry = stream;
        if (entry.getType() == Stream.TypeEnum.CTL) {
            showCtlPlayer();
        } else {
            showStreamPlayer();
        }

        playerView.showStream(stream);
        setChannelNameLogic();

        if (entry.getLive()) {

            if (entry.getIsSeekable()) { // seekable live stream
                // A maximum of 0 tells the progress handler to adopt the first positive progress
                // as the maximum.
                videoProgress.setMax(0); // will be updated via progress events
                videoProgress.setEnabled(true);
                elapsedTime.setText("");

            } else {
                videoProgress.setProgress(0);
                videoProgress.setEnabled(false);
                elapsedTime.setText(TimeUtil.formatTime(0));
            }

            // Only the station's first live stream shows the broadcast button; INVISIBLE keeps its
            // space in the layout.
            if (hasZenoBroadcastSupport() && isFirstLiveStream(entry)) {
                zenoBroadcast.setVisibility(View.VISIBLE);
            } else {
                zenoBroadcast.setVisibility(View.INVISIBLE);
            }

            remainingTime.setText(StringsManager.getInstance().getString(R.string.an_live).toUpperCase());

            ProgramSchedule activeProgramSchedule = StationScheduleManager.getInstance().getCurrentProgramSchedule();
            // The current program's details replace the stream name only when a schedule exists
            // and this stream is the schedule's live stream.
            if (activeProgramSchedule != null && StationManager.getInstance().isStreamEqualToScheduleLiveStream(stream)) {
                String programScheduleDetails = StationScheduleManager.getInstance().getProgramScheduleDetails(activeProgramSchedule);
                streamName.setText(programScheduleDetails);
                bottomStreamName.setText(programScheduleDetails);
            } else {
                streamName.setText(entry.getName());
                bottomStreamName.setText(entry.getName());
            }
        } else { // regular stream with the full duration details

            streamName.setText(entry.getName());
            bottomStreamName.setText(entry.getName());

            // The seek bar maximum and the remaining time label both come from the stream's
            // duration.
            videoProgress.setMax(entry.getDuration().intValue());
            videoProgress.setEnabled(true);
            videoProgress.setProgress(0);
            remainingTime.setText(TimeUtil.formatTime(entry.getDuration().longValue()));
            elapsedTime.setText(TimeUtil.formatTime(0));

            zenoBroadcast.setVisibility(View.INVISIBLE);
        }

        // Live and id-less streams show stop and get skip buttons only when live and seekable;
        // other streams always show the skip buttons and hide stop.
        if (entry.getId() == null || entry.getLive()) {
            if (Util.isLiveAndSeekable(entry)) {
                forwardLayout.setAlpha(1f);
                backwardLayout.setAlpha(1f);
                forwardLayout.setVisibility(View.VISIBLE);
                backwardLayout.setVisibility(View.VISIBLE);
                forwardLayoutSpacing.setVisibility(View.VISIBLE);
                backwardLayoutSpacing.setVisibility(View.VISIBLE);
            } else {
                forwardLayout.setAlpha(0.5f);
                backwardLayout.setAlpha(0.5f);
                forwardLayout.setVisibility(View.GONE);
                backwardLayout.setVisibility(View.GONE);
                forwardLayoutSpacing.setVisibility(View.GONE);
                backwardLayoutSpacing.setVisibility(View.GONE);
            }
            stopBtn.setVisibility(View.VISIBLE);
            stopBtn.setEnabled(true);
        } else {
            forwardLayout.setAlpha(1f);
            backwardLayout.setAlpha(1f);
            forwardLayout.setVisibility(View.VISIBLE);
            backwardLayout.setVisibility(View.VISIBLE);
            forwardLayoutSpacing.setVisibility(View.VISIBLE);
            backwardLayoutSpacing.setVisibility(View.VISIBLE);
            stopBtn.setVisibility(View.INVISIBLE);
            stopBtn.setEnabled(false);
        }

        // show the recording button only if it is enabled and on live for mp3 and aac streams
        if (enableAudioRecording && entry.getLive() && (entry.getType() == Stream.TypeEnum.MP3 || entry.getType() == Stream.TypeEnum.AAC)) {
            recordingButton.setVisibility(View.VISIBLE);
        } else {
            recordingButton.setVisibility(View.GONE);
        }
    }


    private void updateEntry(LiveScheduleEvent event) {
        // update the stream and channel names with the live schedule program

        if (StationManager.getInstance().isStreamEqualToScheduleLiveStream(entry)) {
            streamName.setText(event.getProgramScheduleName());
            bottomStreamName.setText(event.getProgramScheduleName());
        }

        updateChannelNameForProgram(event.getProgramSchedule());
    }


    /**
     * Shows the track metadata as channel name when configured for the current stream, otherwise falls back
     * to the program or channel name
     */
    private void setChannelNameLogic() {
        // Any exception in the block below, for example comparing ids when entry has no id, falls
        // back to the program or channel name.
        Log.d(TAG, "setChannelNameLogic");
        try {
            //check if the artwork and text should be displayed
            if (trackDataEvent != null && entry != null) {

                // Metadata is considered only when the track data belongs to the current entry's
                // id.
                boolean shouldShowStreamMetadata = trackDataEvent.getStream() != null
                        && entry.getId().equals(trackDataEvent.getStream().getId());
                boolean shouldShowMetadata;
                boolean shouldShowAW;

                if (shouldShowStreamMetadata) {
                    // Text needs the stream's showMetadata flag set, with null counted as off, and
                    // a non-empty track string.
                    shouldShowMetadata = (trackDataEvent.getStream().getShowMetadata() != null
                            && trackDataEvent.getStream().getShowMetadata()
                            && !StringUtil.isStringEmpty(trackDataEvent.getTrackData().toString()));

                    shouldShowAW = (trackDataEvent.getStream().getShowArtWork() != null
                            && trackDataEvent.getStream().getShowArtWork());
                } else {
                    shouldShowMetadata = false;
                    shouldShowAW = false;
                }

                if (shouldShowMetadata) {
                    channelName.setVisibility(View.VISIBLE);
                    channelName.setText(trackDataEvent.getTrackData().toString());
                    bottomChannelName.setVisibility(View.VISIBLE);
                    bottomChannelName.setText(trackDataEvent.getTrackData().toString());
                } else {
                    fallbackChannelNameLogic();
                }

                // When artwork is allowed, the PlayerView is shown the track-data stream and the
                // artwork for the track is loaded as its logo.
                if (shouldShowAW) {

                    // show the stream of the track data and load its artwork
                    Stream trackDataEventStream = trackDataEvent.getStream();
                    playerView.showStream(trackDataEventStream);
                    loadLogoFromTrackData();
                }
            } else {
                fallbackChannelNameLogic();
            }

        } catch (Throwable t) {
            fallbackChannelNameLogic();
        }
    }

    /**
     * Choice order for a shown entry: live streams take the current program title, on-demand
     * streams whose channel holds more than one stream show the channel name, others hide both
     * labels; with no entry nothing changes.
     */
    private void fallbackChannelNameLogic() {
        if (entry != null) {
            if (entry.getLive()) {
                updateChannelNameForProgram(StationScheduleManager.getInstance().getCurrentProgramSchedule());
            } else if (entry.getChannel() != null && entry.getChannel().getStreams() != null && entry.getChannel().getStreams().size() > 1) {
                channelName.setVisibility(View.VISIBLE);
                channelName.setText(entry.getChannel().getName());
                bottomChannelName.setVisibility(View.VISIBLE);
                bottomChannelName.setText(entry.getChannel().getName());
            } else {
                channelName.setVisibility(View.GONE);
                bottomChannelName.setVisibility(View.GONE);
            }
        }
    }

    private void updateChannelNameForProgram(ProgramSchedule schedule) {

        // Program title is used only when a schedule exists and the entry is the schedule's live
        // stream.
        if (schedule != null && StationManager.getInstance().isStreamEqualToScheduleLiveStream(entry)) {
            String showTitle = schedule.getShowTitle();
            channelName.setVisibility(View.VISIBLE);
            bottomChannelName.setVisibility(View.VISIBLE);

            channelName.setText(showTitle);
            bottomChannelName.setText(showTitle);
        } else {
            try {
                //check if the current text value contains the loading text
                if (StringsManager.getInstance().getString(R.string.an_loading)
                        .contentEquals(channelName.getText())) {
                    return;
                }
                channelName.setVisibility(View.GONE);
                bottomChannelName.setVisibility(View.GONE);
            } catch (Throwable t) {
            }
        }
    }


    /**
     * Each subscription is unsubscribed and its field nulled, so a second call does nothing more;
     * the seek bar, play, mini play and skip listeners are detached.
     */
    public void clean() {

        if (channelsSubscription != null) {
            channelsSubscription.unsubscribe();
            channelsSubscription = null;
        }

        if (trackDataSubscription != null) {
            trackDataSubscription.unsubscribe();
            trackDataSubscription = null;
        }

        if (entryEventSubscription != null) {
            entryEventSubscription.unsubscribe();
            entryEventSubscription = null;
        }

        if (progressSubscription != null) {
            progressSubscription.unsubscribe();
            progressSubscription = null;
        }

        if (sleepTimerDataSubscription != null) {
            sleepTimerDataSubscription.unsubscribe();
            sleepTimerDataSubscription = null;
        }

        if (alarmDataSubscription != null) {
            alarmDataSubscription.unsubscribe();
            alarmDataSubscription = null;
        }

        if (appStateSubscription != null) {
            appStateSubscription.unsubscribe();
            appStateSubscription = null;
        }

        if (videoProgress != null) {
            videoProgress.setOnSeekBarChangeListener(null);
        }

        if (playBtn != null) {
            playBtn.setOnClickListener(null);
        }

        if (backwardBtn != null) {
            backwardBtn.setOnClickListener(null);
        }

        if (forwardBtn != null) {
            forwardBtn.setOnClickListener(null);
        }

        if (miniButtonPlay != null) {
            miniButtonPlay.setOnClickListener(null);
        }

        if (liveScheduleSubscription != null) {
            liveScheduleSubscription.unsubscribe();
            liveScheduleSubscription = null;
        }
    }

    private void loadLogoFromTrackData() {
        // Id and text are captured now so the log lines describe the request that was made even if
        // trackDataEvent changes before the result arrives.
        final String currentStreamId = trackDataEvent.getStream().getId();
        final String currentTrackData = trackDataEvent.getTrackData().toString();

        ArtWorkManager.getInstance()
                .getArtWorkInfo(currentTrackData)
                .subscribe(artWorkInfo -> {
                    // A missing result or empty image URL is logged as a warning and leaves the
                    // current logo in place.
                    if (artWorkInfo == null || StringUtil.isStringEmpty(artWorkInfo.getImageUrl())) {
                        Log.w(TAG, "No artworkInfo found for stream:" + currentStreamId + " with metadata:" + currentTrackData);
                        return;
                    }
                    if (playerView.getColorUtil() != null) {
                        // The logo is loaded through a post because the result may arrive off the
                        // main thread.
                        view.post(() -> playerView.getColorUtil().loadLogo(artWorkInfo.getImageUrl()));
                    }
                }, throwable -> {
                    Log.e(TAG, "Failed to retrieve any artwork for stream: "
                            + currentStreamId + " with corresponding  metadata: " + currentTrackData, throwable);
                });
    }

    private void showAlarmDialog(PlayerView playerView) {

        AnalyticsManager.getInstance().trackAlarmView(retrieveCurrentStation());

        final AlarmDialog alarmDialog = new AlarmDialog();
        AlarmState alarmState = PlayerManager.getInstance().getAlarmState();

        // A stored but disabled alarm is preset to the current time before the dialog opens.
        if (alarmState != null && !alarmState.isEnabled()) {
            Calendar currentTime = Calendar.getInstance();
            alarmState.setAlarmDate(currentTime);
        }

        alarmDialog.setAlarmState(PlayerManager.getInstance().getAlarmState());
        alarmDialog.setListener(new AlarmDialog.AlarmDialogListener() {
            @Override
            public void onSave(AlarmState alarmState) {

                // After saving, the icon follows the enabled flag, the alarm is tied to the
                // current entry and PlayerManager schedules or cancels it.
                if (alarmState.isEnabled()) {
                    alarmIcon.setImageResource(R.drawable.an_active_alarm_icon);
                } else {
                    alarmIcon.setImageResource(R.drawable.an_alarm_icon);
                }

                alarmState.setStreamToPlay(entry);
                AnalyticsManager.getInstance().trackAlarmSaved(retrieveCurrentStation(), alarmState.isEnabled() ? "ON" : "OFF");
                PlayerManager.getInstance().handleAlarm(playerView.getContext(), alarmState);
            }
        });

        alarmDialog.show(playerView.getFragmentManager(), "dialog");

    }

    private void showSleepTimerDialog(PlayerView playerView) {

        final SleepTimerDialog sleepTimerDialog = new SleepTimerDialog();

        // stop timer is set only if the sleep timer is active (isShown) - same as if the timer is inactive then the stop variable must be false
        if (sleepTimerInactive.isShown()) {
            sleepTimerDialog.setStopTimer(false);
        }

        sleepTimerDialog.setListener(new SleepTimerDialog.SleepTimerListener() {

            @Override
            public void onSleepTimeSelected(Long value) {

                // The chosen value is shown as is and the timer starts; analytics are sent only
                // when the entry has a channel.
                sleepTimerInactive.setVisibility(View.GONE);
                sleepTimerActive.setVisibility(View.VISIBLE);
                TextView activeText = sleepTimerActive.findViewById(R.id.sleep_timer_active_min);
                activeText.setText(String.valueOf(value));
                PlayerManager.getInstance().startSleepTimer(value);

                // track sleep timer action
                if (entry != null && entry.getChannel() != null) {
                    AnalyticsManager.getInstance().trackSleepTimerAction(retrieveCurrentStation(), String.valueOf(value));
                }
            }

            @Override
            public void onStopTimer() {
                // Stopping swaps back to the inactive icon and cancels the running timer.
                sleepTimerInactive.setVisibility(View.VISIBLE);
                sleepTimerActive.setVisibility(View.GONE);
                PlayerManager.getInstance().cancelSleepTimer();
            }
        });

        sleepTimerDialog.show(playerView.getFragmentManager(), "dialog");
    }

    private void handleAutoPlay(EntryEvent entryEvent) {
        Log.d(TAG, "handleAutoPlay for event:" + entryEvent);
        // Auto play needs a channel with auto play next turned on.
        if (entryEvent.getEntry() != null
                && entryEvent.getEntry().getChannel() != null
                && entryEvent.getEntry().getChannel().getAutoPlayNext()) {

            int currentStreamIndex = Util.getIndexOfStream(entryEvent.getEntry().getChannel().getStreams(),
                    entryEvent.getEntry());
            // With streams [A, B, C], ending A gives index 0, which is below 2, so B plays; ending
            // C gives index 2 and nothing plays.
            if (currentStreamIndex < entryEvent.getEntry().getChannel().getStreams().size() - 1) {
                Stream streamToPlay = entryEvent.getEntry()
                        .getChannel()
                        .getStreams()
                        .get(currentStreamIndex + 1);
                PlayerManager.getInstance().play(streamToPlay);
            }
        }

    }

    private Station retrieveCurrentStation() {
        // An entry without a channel is looked up with an empty id.
        return StationManager.getInstance().getStationForChannel(entry.getChannel() == null ? "" : entry.getChannel().getId());
    }


    /**
     * The CTL panel replaces the playback controls, home label and social buttons. The title is
     * the channel name when the channel has more than one stream, otherwise the stream name, and
     * the button posts the stream URL or, without one, the station's CTL phone.
     */
    private void showCtlPlayer() {
        ctlBackground.setVisibility(View.VISIBLE);
        ctlHeader.setVisibility(View.VISIBLE);
        ctlControls.setVisibility(View.VISIBLE);
        playerControls.setVisibility(View.INVISIBLE);
        homeLabel.setVisibility(View.INVISIBLE);
        socialContainer.setVisibility(View.INVISIBLE);

        if (entry.getChannel().getStreams().size() > 1) {
            ctlStreamName.setText(entry.getChannel().getName());
        } else {
            ctlStreamName.setText(entry.getName());
        }

        ctlButton.setOnClickListener(v ->
                OpenCTLBus.getInstance().post(entry.getUrl() != null ? entry.getUrl() : CTLManager.getInstance().getPhone(playerView.getStationId()))
        );

    }

    /**
     * The CTL panel is hidden and the controls restored; the social container and home label are
     * shown only while the player is opened, and the home label also needs its config flag.
     */
    private void showStreamPlayer() {
        ctlBackground.setVisibility(View.GONE);
        ctlHeader.setVisibility(View.GONE);
        ctlControls.setVisibility(View.GONE);
        playerControls.setVisibility(View.VISIBLE);
        if (playerView.isOpened()) {
            socialContainer.setVisibility(View.VISIBLE);
            if (showHomeLabel) {
                homeLabel.setVisibility(View.VISIBLE);
            }
        }
    }
}
