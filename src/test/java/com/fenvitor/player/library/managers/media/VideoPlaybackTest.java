/*
 * Robolectric tests that drive video entries through PlayerManager against the HTTP server kept by
 * the TestUtil.Api rule. They cover on-demand seeking and progress, replay after a stop,
 * Dailymotion setup through FullScreenStatusBus, retrying a failing URL, SingleVideoPlayer
 * swapping streams in a PlayerView, and a YouTube entry waiting for the shared player in
 * VideoUtils. Most tests run in the same order: initialize the station, play a stream looked up in
 * ChannelsManager, start the player service, then poll getLastEvent with await until the wanted
 * state arrives.
 */
package com.fenvitor.player.library.managers.media;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.FullScreenStatusBus;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {
    /**
     * The rule owns the test server; tests read its recorded requests and may replace its
     * responses.
     */
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();


    @Test
    public void onDemandVideoSeeksReportsProgressAndEnds() throws Exception {
        PlayerManager player = TestUtil.initializeStation("radio1");
        // Copy-on-write, because progress events may arrive on another thread while the test
        // thread reads the size.
        List<Integer> progress = new CopyOnWriteArrayList<>();
        player.subscribeToProgressEvent(event -> progress.add(event.getProgress()));
        player.play(ChannelsManager.getInstance().getStream("radio1-video-interview"));
        // The service is started after play is requested, and the STARTED wait below depends on it
        // running.
        TestUtil.startPlayerService();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STARTED);
        assertTrue(player.getEntryPlayer() instanceof VideoPlayer);
        player.pause();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.PAUSED);
        assertTrue(progress.size() >= 1);

        // Positions go in as seconds and come back as milliseconds: seek(4) gives 4000, forward(2)
        // adds 2000 for 6000, and backward(3) removes 3000 for 3000.
        player.seek(4);
        assertEquals(4000, player.getEntryPlayer().getProgress());
        player.forward(2);
        assertEquals(6000, player.getEntryPlayer().getProgress());
        player.backward(3);
        assertEquals(3000, player.getEntryPlayer().getProgress());

        // play() with no argument resumes the current entry, which then runs to its end.
        player.play();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.END);
        assertEquals(EntryEvent.State.END, player.getLastEvent().getState());
    }

    @Test
    public void aStoppedVideoPlaysAgain() throws Exception {
        PlayerManager player = TestUtil.initializeStation("radio1");
        player.play(ChannelsManager.getInstance().getStream("radio1-video-interview"));
        TestUtil.startPlayerService();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STARTED);
        // After the stop, play is called on the entry player itself rather than through the
        // manager, so this checks that the entry can restart by itself.
        player.stopLive();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STOPPED);
        player.getEntryPlayer().play();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STARTED);
        assertEquals(EntryEvent.State.STARTED, player.getLastEvent().getState());
    }

    @Test
    public void aDailymotionEntryTakesAFullScreenStatusBeforeItsPlayerIsSetUp() throws Exception {
        PlayerManager player = TestUtil.initializeStation("radio1");
        // An audio stream is started first so that the player service is running before the
        // Dailymotion entry is chosen.
        player.play(ChannelsManager.getInstance().getStream("radio1-live-mp3"));
        TestUtil.startPlayerService();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STARTED);
        // Clearing the shared player here means the later non-null check can pass only if the
        // entry sets one up.
        VideoUtils.getInstance().setDMPlayer(null);
        player.play(ChannelsManager.getInstance().getStream("radio1-video-dailymotion"));
        // The entry type is checked before the full-screen status is posted, so any player setup
        // that follows comes in response to the bus post.
        assertTrue(player.getEntryPlayer() instanceof DailyMotionPlayer);
        FullScreenStatusBus.getInstance().post(true);
        await(() -> VideoUtils.getInstance().getDMPlayer() != null);
        assertNotNull(VideoUtils.getInstance().getDMPlayer());
    }

    @Test
    public void aFailingUrlIsRetriedOnceThenErrors() throws Exception {
        PlayerManager player = TestUtil.initializeStation("radio1");
        player.play(ChannelsManager.getInstance().getStream("radio1-video-missing"));
        TestUtil.startPlayerService();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.ERROR);
        assertEquals(EntryEvent.State.ERROR, player.getLastEvent().getState());
        // two tries of the player, each a load that ExoPlayer itself tries four times
        assertEquals(8, api.server.getRequests().stream().filter(r -> r.path.equals("/v1/media/missing")).count());
    }

    @Test
    public void singleVideoPlayerPlaysAUrlWithTheQueryParamsInAPlayerView() throws Exception {
        // No station is initialized; SingleVideoPlayer is built directly on a PlayerView.
        TestUtil.initializeOrFail();
        PlayerView view = new PlayerView(RuntimeEnvironment.getApplication());
        SingleVideoPlayer single = new SingleVideoPlayer(RuntimeEnvironment.getApplication(), view);
        // stop runs before any stream has been played, so it must cope with an empty player.
        single.stop();
        single.playStream(Uri.parse("http://localhost:8089/v1/media/interview"));
        await(() -> view.getPlayer().isPlaying());
        assertTrue(view.getPlayer().isPlaying());
        // The URI carries no query, so the source=app query must be added by SingleVideoPlayer.
        assertTrue(api.server.getRequests().stream().anyMatch(r -> r.path.equals("/v1/media/interview") && "source=app".equals(r.query)));

        // a second stream takes the place of the first, which stops
        Player first = view.getPlayer();
        single.playStream(Uri.parse("http://localhost:8089/v1/media/interview"));
        await(() -> view.getPlayer().isPlaying());
        assertFalse(first.isPlaying());
    }

    @Test
    public void aYouTubeStreamLoadsItsVideoOnceTheViewsPlayerIsReady() throws Exception {
        PlayerManager player = TestUtil.initializeStation("radio1");
        List<String> calls = new CopyOnWriteArrayList<>();
        AtomicReference<YouTubePlayerListener> listener = new AtomicReference<>();
        // A dynamic proxy implements YouTubePlayer, records each method name (plus the video id
        // for loadVideo) and keeps the listener passed to addListener so the test can fire events
        // on it later.
        YouTubePlayer youTube = (YouTubePlayer) Proxy.newProxyInstance(YouTubePlayer.class.getClassLoader(), new Class<?>[]{YouTubePlayer.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (method.getName().equals("loadVideo") ? " " + args[0] : ""));
                    if (method.getName().equals("addListener")) {
                        listener.set((YouTubePlayerListener) args[0]);
                    }
                    // Boolean methods get false because null cannot be unboxed to a primitive;
                    // every other call returns null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
        player.play(ChannelsManager.getInstance().getStream("radio1-video-youtube"));
        TestUtil.startPlayerService();
        await(() -> player.getEntryPlayer() instanceof YoutubePlayer);
        // the YouTube view's player becomes ready
        VideoUtils.getInstance().setYouTubePlayer(youTube);
        // Handing over the player makes the entry attach its listener first and then load its
        // video, in that order.
        assertEquals(List.of("addListener", "loadVideo standin0001"), calls);

        // after an error the entry lets go of the shared YouTube player
        listener.get().onError(youTube, PlayerConstants.PlayerError.VIDEO_NOT_FOUND);
        await(() -> player.getLastEvent().getState() == EntryEvent.State.ERROR);
        // On the error the entry pauses the shared player and then removes its listener, with no
        // other calls in between.
        assertEquals(List.of("addListener", "loadVideo standin0001", "pause", "removeListener"), calls);
    }
}
