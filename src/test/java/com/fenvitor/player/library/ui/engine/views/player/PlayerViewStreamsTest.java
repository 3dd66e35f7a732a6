/*
 * Checks stream behaviour in the player view. The tests cover seeking an on-demand stream, moving
 * on to the next episode when one ends, the call-to-listen panel and its dial intent, and the cast
 * button. setUp builds the activity and waits until both the play button and a first player event
 * exist, then keeps the player's root view for every test. play() starts a stream, starts the
 * player service and waits for STARTED.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.media.AudioPlayer;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewStreamsTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();
    private ActivityController<SingleScreenActivity> controller;
    private View player;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(SingleScreenActivity.class).setup();
        // Both conditions are needed: the view shows up first, while getLastEvent() stays null
        // until the player has reported something.
        await(() -> controller.get().findViewById(R.id.play_button) != null && PlayerManager.getInstance().getLastEvent() != null);
        player = controller.get().findViewById(R.id.play_button).getRootView();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Looks the stream up by id, starts the service that drives playback, and returns once the
     * state is STARTED.
     */
    private void play(String streamId) throws InterruptedException {
        PlayerManager.getInstance().play(ChannelsManager.getInstance().getStream(streamId));
        TestUtil.startPlayerService();
        await(() -> PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STARTED);
    }

    @Test
    public void theSeekBarSeeksAnOnDemandStreamAndShowsTheElapsedTime() throws Exception {
        play("radio1-show-morning");
        SeekBar seekBar = player.findViewById(R.id.video_progress);
        // The seek bar counts in seconds, so this 30-second stream gives a maximum of 30.
        assertEquals(30, seekBar.getMax());

        seekBar.setProgress(20);
        // Calling the listener's stop-tracking method stands in for a user releasing the thumb,
        // after the progress has been set to 20.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        AudioPlayer audio = (AudioPlayer) PlayerManager.getInstance().getEntryPlayer();
        await(() -> audio.getExoPlayer().getCurrentPosition() / 1000 >= 20);
        // Whole seconds again: 20400 ms counts as 20.
        assertEquals(20, audio.getExoPlayer().getCurrentPosition() / 1000);
        TextView elapsed = player.findViewById(R.id.elapsed_time);
        await(() -> elapsed.getText().toString().startsWith("00:2"));
        // Only the first four characters are compared, since the last digit can move on while
        // playback continues.
        assertEquals("00:2", elapsed.getText().toString().substring(0, 4));
    }

    @Test
    public void theNextStreamOfAnAutoPlayChannelPlaysAtTheEnd() throws Exception {
        // Podcast 1 has to reach its end before the channel moves on to podcast 2, so this waits
        // on the entry id, not on a state.
        play("radio1-podcast-1");
        await(() -> "radio1-podcast-2".equals(PlayerManager.getInstance().getLastEvent().getEntry().getId()));
        assertEquals("radio1-podcast-2", PlayerManager.getInstance().getLastEvent().getEntry().getId());
        assertEquals("Episode 2", ((TextView) player.findViewById(R.id.stream_name)).getText().toString());
    }

    @Test
    public void aCtlStreamShowsTheCallToListenPanelWhoseButtonDialsTheStation() throws Exception {
        // Starting the service is not needed here: asking to play is enough for the panel to
        // appear.
        PlayerManager.getInstance().play(ChannelsManager.getInstance().getStream("radio1-ctl-line"));
        View panel = player.findViewById(R.id.player_ctl_controls);
        await(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Listen by phone", ((TextView) player.findViewById(R.id.ctl_stream_title)).getText().toString());

        player.findViewById(R.id.ctl_stream_button).performClick();
        // Peeking leaves the intent in place, so getNextStartedActivity() can take it on the next
        // line.
        await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent dial = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100", dial.getDataString());
    }

    @Test
    public void theCastButtonShowsWithACastDevice() {
        // Needs no play, only the view set up in setUp.
        assertEquals(View.VISIBLE, player.findViewById(R.id.media_route_button).getVisibility());
    }
}
