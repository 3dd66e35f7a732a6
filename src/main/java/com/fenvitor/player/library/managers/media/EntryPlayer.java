/*
 * Base for stream players: subclasses do the actual playing and report back through the
 * package-private onPlay* callbacks, which turn each transition into an EntryEvent sent to
 * PlayerManager. A Handler on the main looper drives two messages. One is a progress loop started
 * by onPlayStart that every 500 ms reads getProgress, saves it in SharedPreferences under a
 * per-entry key and posts a ProgressEvent; the other is a delayed retry that calls play again
 * after an error. Every stop, pause, end or error callback cancels both messages and reports the
 * time since playback started as the duration.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Base player for all types of media streams
 */
public abstract class EntryPlayer {

    // timer messages for player and for progress
    private static int WHAT_PROGRESS = 0;
    private static int WHAT_PLAY = 1;

    // max retry timeout after error
    private static long MAX_RETRY_TIME = 20000;

    private SharedPreferences sharedPreferences;
    private String KEY_LAST_POSITION;

    protected Stream entry;
    protected Context context;

    protected String TAG = getClass().getSimpleName();

    /**
     * Elapsed-realtime of the first start since the last stop, pause, end or final error; -1 when
     * not playing, which makes getDuration return 0.
     */
    private long playStartTime = -1;
    /**
     * Elapsed-realtime when preparing began, kept across retries and cleared to -1 by onPlayStart;
     * it bounds the error-retry window.
     */
    private long lastInit = -1;
    /**
     * Last progress in whole seconds, as set by the progress loop.
     */
    private long lastPlayPosition = 0;

    public boolean noStopOnDestroy = false;

    /**
     * For state + progress messages
     */
    public Handler handler;

    /**
     * Hide this one
     *
     * @param context
     * @param entry
     */
    EntryPlayer(Context context, Stream entry) {
        this.entry = entry;
        this.context = context;
        sharedPreferences = context.getSharedPreferences("EntryPlayer", Context.MODE_PRIVATE);
        // The key is "last_position_" plus the entry id, with "_" and the creation time in
        // milliseconds appended for non-live entries; e.g. id 42 created at 1000 ms gives
        // "last_position_42_1000".
        KEY_LAST_POSITION = "last_position_" + entry.getId();

        // for non live entries, make the saved key more unique using the creation time
        if (!entry.getLive() && entry.getCreationTime() != null) {
            KEY_LAST_POSITION += "_" + entry.getCreationTime().getTime();
        }
        TAG += "-" + this.entry.getId();

        // Bound to the main looper, so both messages run on the main thread whatever thread posted
        // them.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // update progress -> send progress message
                if (msg.what == WHAT_PROGRESS) {
                    long progress = getProgress();
                    // Seconds are derived by dividing by 1000, e.g. 61500 becomes 61, while the
                    // raw progress value is what gets saved.
                    lastPlayPosition = progress / 1000;
                    // update saved last position value
                    updateLastPosition(progress);
                    PlayerManager.getInstance().updateProgress(new ProgressEvent(entry, (int) (progress / 1000)));
                    // Reschedules itself, so the loop runs every 500 ms until a
                    // removeMessages(WHAT_PROGRESS) cancels it.
                    sendEmptyMessageDelayed(WHAT_PROGRESS, 500);
                }
                // try recover on errors
                else if (msg.what == WHAT_PLAY) {
                    // Retry scheduled one second after a recoverable error by onPlayError.
                    play();
                }
            }
        };
    }

    public void stopStream() {
        pause();
    }

    public Stream getEntry() {
        return entry;
    }

    synchronized void onPlayPrepare() {
        // Only the first prepare sets the timestamp, so repeated prepares from retries do not
        // extend the 20 s window.
        if (lastInit < 0) {
            lastInit = SystemClock.elapsedRealtime();
        }
        // onPlayError->onPlayPrepare , do not send this message again
        EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
        // Compares by entry id and state, so a retry of the same entry while PREPARING is still
        // the last event only logs.
        if (lastEvent != null && lastEvent.getEntry() != null && lastEvent.getEntry().getId() != null &&
                lastEvent.getEntry().getId().equals(entry.getId()) &&
                lastEvent.getState() == EntryEvent.State.PREPARING) {
            Log.d(TAG, "onRestart");
        } else {
            Log.d(TAG, "onPlayPrepare");
            PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.PREPARING, 0));
        }
    }

    synchronized void onPlayStart() {
        Log.d(TAG, "onPlayStart");
        lastInit = -1;
        // Keeps the earliest start, so a start while already playing does not reset the measured
        // duration.
        if (playStartTime < 0) {
            playStartTime = SystemClock.elapsedRealtime();
        }
        // One progress loop at a time: a start while playing restarts it.
        handler.removeMessages(WHAT_PROGRESS);
        handler.sendEmptyMessage(WHAT_PROGRESS);
        // Also drops a pending retry, since playback has started.
        handler.removeMessages(WHAT_PLAY);
        PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.STARTED, 0));
    }

    synchronized void onPlayStop() {
        stopRecording();
        handler.removeMessages(WHAT_PROGRESS);
        handler.removeMessages(WHAT_PLAY);
        long duration = getDuration();
        PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.STOPPED, duration));
        // Reset only after getDuration has read it, so the next start begins a new measurement.
        playStartTime = -1;
    }

    synchronized void onPlayPause() {
        Log.d(TAG, "onPlayPause");
        stopRecording();
        handler.removeMessages(WHAT_PROGRESS);
        handler.removeMessages(WHAT_PLAY);
        long duration = getDuration();
        PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.PAUSED, duration));
        playStartTime = -1;
    }

    synchronized void onPlayEnd() {
        Log.d(TAG, "onPlayEnd");
        stopRecording();
        handler.removeMessages(WHAT_PROGRESS);
        handler.removeMessages(WHAT_PLAY);
        long duration = getDuration();
        PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.END, duration));
        playStartTime = -1;
        // Clears the saved position so getLastPosition returns 0 and a replay begins from the
        // start.
        updateLastPosition(0);
    }

    synchronized void onPlayError() {
        Log.d(TAG, "onPlayError " + lastInit);
        stopRecording();
        handler.removeMessages(WHAT_PROGRESS);
        handler.removeMessages(WHAT_PLAY);
        // try recover on error
        if (shouldRetryOnError() && (lastInit == -1 || SystemClock.elapsedRealtime() - lastInit < MAX_RETRY_TIME)) {
            // Re-enters PREPARING without a second PREPARING event, because of the last-event
            // check in onPlayPrepare.
            onPlayPrepare();
            handler.sendEmptyMessageDelayed(WHAT_PLAY, 1000);
        } else {
            Log.d(TAG, "final error");
            // send player error
            long duration = getDuration();
            PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.ERROR, duration));
            playStartTime = -1;
        }
    }

    private void updateLastPosition(long progress) {
        // apply writes asynchronously, so the main-thread progress loop does not wait on disk.
        sharedPreferences.edit().putLong(KEY_LAST_POSITION, progress).apply();
    }

    protected long getLastPosition() {
        return sharedPreferences.getLong(KEY_LAST_POSITION, 0);
    }

    /**
     * Url to play: personal recordings as they are, downloaded recordings from the local file,
     * everything else encoded
     */
    protected String getUrl() {
        // Live streams always take the encoded URL; the channel and download checks below apply
        // only to non-live entries.
        if (entry.getLive()) {
            return Util.getEncodedUrl(entry.getUrl());
        } else {
            // Channels whose id begins with "personal_recordings_" play the stored URL unchanged.
            if (entry.getChannel() != null && entry.getChannel().getId().startsWith("personal_recordings_")) {
                return entry.getUrl();
            } else {
                if (RecordingsManager.getInstance().isDownloaded(entry)) {
                    return RecordingsManager.getInstance().getStreamFile(entry).getAbsolutePath();
                } else {
                    return Util.getEncodedUrl(entry.getUrl());
                }
            }
        }
    }

    public long getLastPlayPosition() {
        return lastPlayPosition;
    }

    public void startRecording() {

    }

    public void stopRecording() {

    }

    public long getDuration() {
        long duration;
        long current = SystemClock.elapsedRealtime();
        // Milliseconds since the first start; 0 when playStartTime is -1.
        if (playStartTime > 0) {
            duration = current - playStartTime;
        } else {
            duration = 0;
        }

        // A negative value is reported to analytics as an ERROR event but still returned to the
        // caller.
        if (duration < 0) {
            AnalyticsManager.getInstance().trackExtraErrorPlayerEvent(current, playStartTime,
                    new EntryEvent(entry, EntryEvent.State.ERROR, duration));
        }
        return duration;
    }

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    /**
     * Default is no retry, so onPlayError sends ERROR at once unless a subclass overrides this.
     */
    protected boolean shouldRetryOnError() {
        return false;
    }

    protected abstract long getProgress();

    protected abstract void seekToPosition(int progress);

    public void onDestroy() {
        stop();
    }
}
