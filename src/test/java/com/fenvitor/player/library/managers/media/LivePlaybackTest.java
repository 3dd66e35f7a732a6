/*
 * Plays radio1's live stream end to end through PlayerManager and the player service. States pass
 * PREPARING before STARTED, and track titles reach the event stream, the media session and the
 * notification. Pause, a media play key and the notification's last action then move the player
 * through PAUSED, STARTED and STOPPED. A second test checks that an on-demand entry, left for the
 * live stream, resumes at or past its earlier position. sendMediaKey builds an ACTION_MEDIA_BUTTON
 * intent and hands it straight to MediaButtonIntentReceiver.
 */
package com.fenvitor.player.library.managers.media;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LivePlaybackTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();


    @Test
    public void liveStreamPlaysWithTitlesSessionNotificationAndMediaButtons() throws Exception {
        PlayerManager player = TestUtil.initializeStation("radio1");
        // Records every state the player emits from this point on, so the order of PREPARING and
        // STARTED can be compared.
        List<EntryEvent.State> states = TestUtil.recordStates();
        List<String> titles = new CopyOnWriteArrayList<>();
        player.subscribeToTrackDataEvent(event -> titles.add(event.getTrackData().toString()));
        Stream live = ChannelsManager.getInstance().getStream("radio1-live-mp3");

        player.play(live);
        // play is called before the service exists. The service is started afterwards and returned
        // so its media session can be checked.
        ExoPlayerService service = TestUtil.startPlayerService();
        await(() -> states.contains(EntryEvent.State.STARTED));
        assertTrue(states.indexOf(EntryEvent.State.PREPARING) < states.indexOf(EntryEvent.State.STARTED));
        await(() -> titles.contains("The Stand-ins - First Song"));
        // The title list is the failure message, so a miss shows every title that did arrive.
        assertTrue(titles.toString(), titles.contains("The Stand-ins - First Song"));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, service.getSession().getController().getPlaybackState().getState());

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // Takes the first posted notification and checks that its title is the station name and
        // its text the current track.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Radio One", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("The Stand-ins - First Song", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The stop action is the last of the notification's actions. Its intent is kept and sent
        // at the end of the test.
        Notification.Action stop = notification.actions[notification.actions.length - 1];
        assertEquals("Cancel", stop.title.toString());

        player.pause();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.PAUSED);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.getSession().getController().getPlaybackState().getState());

        // A play key delivered through the receiver resumes the paused stream.
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STARTED);
        assertEquals(EntryEvent.State.STARTED, player.getLastEvent().getState());

        // Sending the Cancel action's PendingIntent stops playback, not just pauses it.
        stop.actionIntent.send();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STOPPED);
        assertEquals(EntryEvent.State.STOPPED, player.getLastEvent().getState());
    }

    @Test
    public void anOnDemandEntryResumesWhereItWasLeft() throws Exception {
        PlayerManager player = TestUtil.initializeStation("radio1");
        List<Integer> progress = new CopyOnWriteArrayList<>();
        player.subscribeToProgressEvent(event -> progress.add(event.getProgress()));
        player.play(ChannelsManager.getInstance().getStream("radio1-show-morning"));
        TestUtil.startPlayerService();
        // Waits until progress has reached at least 3, so there is a position to resume from.
        await(() -> !progress.isEmpty() && progress.get(progress.size() - 1) >= 3);

        player.play(ChannelsManager.getInstance().getStream("radio1-live-mp3"));
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STARTED
                && player.getLastEvent().getEntry().getId().equals("radio1-live-mp3"));
        // Cleared before returning to the show, so progress.get(0) is the first report after
        // resuming. A value of 3 or more shows the entry did not restart from 0.
        progress.clear();
        player.play(ChannelsManager.getInstance().getStream("radio1-show-morning"));
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STARTED && !progress.isEmpty());
        assertTrue(progress.toString(), progress.get(0) >= 3);
    }

    private static void sendMediaKey(int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // Only an ACTION_DOWN key event is sent. The receiver's onReceive is called directly, not
        // through a broadcast.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        new MediaButtonIntentReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }
}
