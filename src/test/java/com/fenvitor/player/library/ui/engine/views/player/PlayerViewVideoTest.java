/*
 * Drives one SingleScreenActivity through three video streams under Robolectric and checks which
 * player view shows each. The ExoPlayer stream must be shown inside the video frame. A full-screen
 * request posted on the bus then changes the frame's width and hides the toolbar, and the opposite
 * request restores both. YouTube and Dailymotion streams each make their own view visible, and the
 * Dailymotion one hides the YouTube one. Each step polls with await for the state it then asserts,
 * because playback and layout change after the call that triggers them.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.VideoUtils;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewVideoTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();
    private ActivityController<SingleScreenActivity> controller;

    @After
    public void tearDown() {
        // Takes the activity built by the test through pause, stop and destroy, so it is torn down
        // before the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void videoStreamsShowInTheirViewsAndGoFullScreenAndBack() throws Exception {
        controller = Robolectric.buildActivity(SingleScreenActivity.class).setup();
        // Waits for both the play button and a first player event, since the later wait calls
        // getState() on the last event and would fail on null.
        await(() -> controller.get().findViewById(R.id.play_button) != null && PlayerManager.getInstance().getLastEvent() != null);
        // getRootView climbs from the play button to the top of its hierarchy, so the frame and
        // the YouTube and Dailymotion views are all looked up from that root.
        View player = controller.get().findViewById(R.id.play_button).getRootView();
        View frame = player.findViewById(R.id.video_frame);
        // Taken before play so the test can show afterwards that this same ExoPlayer view was
        // attached under the frame.
        View exoView = VideoUtils.getInstance().getExoPlayerView();

        PlayerManager.getInstance().play(ChannelsManager.getInstance().getStream("radio1-video-interview"));
        TestUtil.startPlayerService();
        await(() -> PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STARTED && frame.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertSame(frame, exoView.getParent());
        // The view must be bound to the player that VideoUtils exposes, not just attached to the
        // frame.
        assertSame(VideoUtils.getInstance().getVideoExoPlayer(), VideoUtils.getInstance().getExoPlayerView().getPlayer());

        // The docked width is kept so going full screen shows up as a change in the frame's width,
        // and coming back shows up as equality with it.
        int docked = frame.getLayoutParams().width;
        FullScreenRequestBus.getInstance().post(true);
        await(() -> frame.getLayoutParams().width != docked);
        assertEquals(View.GONE, controller.get().findViewById(R.id.toolbar).getVisibility());
        FullScreenRequestBus.getInstance().post(false);
        await(() -> frame.getLayoutParams().width == docked);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.toolbar).getVisibility());

        PlayerManager.getInstance().play(ChannelsManager.getInstance().getStream("radio1-video-youtube"));
        await(() -> player.findViewById(R.id.youtube_fragment).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, player.findViewById(R.id.youtube_fragment).getVisibility());

        PlayerManager.getInstance().play(ChannelsManager.getInstance().getStream("radio1-video-dailymotion"));
        await(() -> player.findViewById(R.id.dm_player_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, player.findViewById(R.id.dm_player_view).getVisibility());
        // Only one web player shows at a time: switching to Dailymotion hides the YouTube
        // fragment.
        assertEquals(View.GONE, player.findViewById(R.id.youtube_fragment).getVisibility());
    }
}
