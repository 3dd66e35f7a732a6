/*
 * Turns media-button broadcasts into player commands: onReceive extracts a key-down event, maps
 * its key code to PLAY, PAUSE or STOP through the MediaKeyEvent enum, calls the matching
 * PlayerManager method and then records the action in analytics as coming from the micro player.
 * Any broadcast without a matching key-down event is ignored.
 */
package com.fenvitor.player.library.managers.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;

/**
 * Catches events from play, pause and stop buttons from micro player
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "MediaButtonIntentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w(TAG, "Received action:" + intent.getAction());
        MediaKeyEvent mediaEvent = retrieveKeyEvent(intent);
        // Null covers a missing extra, a key-up, or a key code outside the three supported, such
        // as a combined play/pause key.
        if (mediaEvent == null) {
            return;
        }
        if (PlayerManager.getInstance() != null) {
            switch (mediaEvent) {
                case PLAY:
                    PlayerManager.getInstance().play();
                    sendEvent(AnalyticsManager.PlayerAction.PLAY);
                    break;
                case PAUSE:
                    PlayerManager.getInstance().pause();
                    sendEvent(AnalyticsManager.PlayerAction.PAUSE);
                    break;
                case STOP:
                    // risky calls, wrapped so a failure does not crash the receiver
                    try {
                        // The notification manager is told the stop came from the user before the
                        // live stream stops, and the notification is dismissed only after stopping
                        // and analytics.
                        if (MediaPlayerNotificationManager.instance != null) {
                            MediaPlayerNotificationManager.instance.setStoppedByUser(true);
                        }
                        PlayerManager.getInstance().stopLive();
                        sendEvent(AnalyticsManager.PlayerAction.STOP);
                        if (MediaPlayerNotificationManager.instance != null) {
                            MediaPlayerNotificationManager.instance.dismissNotification();
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, "error stopping", e);
                    }
                    break;
            }
        }
    }

    private MediaKeyEvent retrieveKeyEvent(Intent intent) {
        // Matches on the key code of a key down, so a press is handled once, not again on key up.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        Log.d(TAG, "Received key event:" + event);
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Linear scan over the three constants; the first match wins.
            for (MediaKeyEvent value : MediaKeyEvent.values()) {
                if (value.getKeyCode() == event.getKeyCode()) {
                    return value;
                }
            }
        }
        return null;
    }

    private void sendEvent(AnalyticsManager.PlayerAction action) {
        if (AnalyticsManager.getInstance() != null && ApplicationManager.getInstance() != null) {
            // Analytics is skipped if either singleton is null; the station reported is the last
            // one the application manager recorded.
            AnalyticsManager.getInstance().trackPlayerAction(ApplicationManager.getInstance().getLastStation(), action, AnalyticsManager.PlayerScreen.micro_player);
        }
    }

    private enum MediaKeyEvent {
        /**
         * Key codes come from PlaybackStateCompat.toKeyCode, so ACTION_PLAY maps to
         * KEYCODE_MEDIA_PLAY, ACTION_PAUSE to KEYCODE_MEDIA_PAUSE and ACTION_STOP to
         * KEYCODE_MEDIA_STOP.
         */
        PLAY(PlaybackStateCompat.toKeyCode(PlaybackStateCompat.ACTION_PLAY)),
        PAUSE(PlaybackStateCompat.toKeyCode(PlaybackStateCompat.ACTION_PAUSE)),
        STOP(PlaybackStateCompat.toKeyCode(PlaybackStateCompat.ACTION_STOP));

        private int keyCode;

        MediaKeyEvent(int keyCode) {
            this.keyCode = keyCode;
        }

        public int getKeyCode() {
            return keyCode;
        }
    }
}
