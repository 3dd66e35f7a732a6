/*
 * Checks the hand-over between local playback and a Cast session, starting each test with a radio1
 * stream playing locally. Starting a session loads that entry on the remote client and switches
 * the player's location to CAST. The local ExoPlayer is then no longer set to play when ready.
 * Ending the session returns the location to LOCAL and resumes local sound. For on-demand items,
 * progress events follow the remote position and only the entry last played on the device, and a
 * stop leaves the remote player idle.
 */
package com.fenvitor.player.library.managers.media;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();


    @Test
    public void aCastSessionTakesThePlaybackAndItsEndResumesLocally() throws Exception {
        PlayerManager player = TestUtil.initializeStation("radio1");
        player.play(ChannelsManager.getInstance().getStream("radio1-live-mp3"));
        TestUtil.startPlayerService();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STARTED);

        CastContext cast = CastContext.getSharedInstance(RuntimeEnvironment.getApplication());
        // Starting the session while local playback is running is what moves playback to the
        // device.
        CastSession session = cast.getSessionManager().startSession();
        RemoteMediaClient remote = session.getRemoteMediaClient();
        // The remote media's content id is the resolved URL of the live stream that was playing
        // locally.
        assertEquals("http://localhost:8089/v1/live/radio1", remote.getMediaInfo().getContentId());
        assertEquals(PlayerManager.PlaybackLocation.CAST, player.getPlaybackLocation());
        await(() -> remote.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING
                && player.getLastEvent().getState() == EntryEvent.State.STARTED);
        assertEquals(EntryEvent.State.STARTED, player.getLastEvent().getState());
        // The local player object remains but is no longer set to play, so sound comes only from
        // the cast device.
        await(() -> player.getEntryPlayer() != null && !((AudioPlayer) player.getEntryPlayer()).getExoPlayer().getPlayWhenReady());

        // Passing true ends the session and stops casting. The location switches to LOCAL at once,
        // while the local resume is awaited.
        cast.getSessionManager().endCurrentSession(true);
        assertEquals(PlayerManager.PlaybackLocation.LOCAL, player.getPlaybackLocation());
        await(() -> ((AudioPlayer) player.getEntryPlayer()).getExoPlayer().isPlaying());
        assertEquals(true, ((AudioPlayer) player.getEntryPlayer()).getExoPlayer().isPlaying());
    }

    @Test
    public void castingAnOnDemandItemReportsTheRemotePosition() throws Exception {
        PlayerManager player = TestUtil.initializeStation("radio1");
        player.play(ChannelsManager.getInstance().getStream("radio1-show-morning"));
        TestUtil.startPlayerService();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STARTED);

        RemoteMediaClient remote = CastContext.getSharedInstance(RuntimeEnvironment.getApplication())
                .getSessionManager().startSession().getRemoteMediaClient();
        await(() -> remote.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING);
        List<Integer> progress = new CopyOnWriteArrayList<>();
        player.subscribeToProgressEvent(event -> progress.add(event.getProgress()));
        // Three progress events give at least two intervals, enough to see the remote position
        // grow.
        await(() -> progress.size() >= 3);
        assertTrue(progress.get(progress.size() - 1) > progress.get(0));

        // another item on the device: its progress alone is reported
        List<String> progressOf = new CopyOnWriteArrayList<>();
        player.subscribeToProgressEvent(event -> progressOf.add(event.getEntry().getId()));
        player.play(ChannelsManager.getInstance().getStream("radio1-podcast-1"));
        // Cleared after play returns, so the list mostly holds events reported after the switch.
        progressOf.clear();
        await(() -> progressOf.size() >= 4);
        // After removing duplicates, the only id left must be the new podcast, so no event reports
        // the earlier show.
        assertEquals(List.of("radio1-podcast-1"), progressOf.stream().distinct().collect(Collectors.toList()));

        // a stop, such as a station change, stops the device's media
        player.stop();
        await(() -> remote.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE);
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, remote.getPlayerState());
    }
}
