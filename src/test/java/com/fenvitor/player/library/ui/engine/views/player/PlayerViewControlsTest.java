/*
 * Checks the skip buttons on an on-demand stream. The morning show is played and then paused, and
 * the remaining time then reads 00:30. Forward moves the player's position on by fifteen whole
 * seconds, and backward brings it back. The controller is built inside the test and wound down in
 * tearDown.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.media.AudioPlayer;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewControlsTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();
    private ActivityController<SingleScreenActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Reads the current position, in milliseconds, from the ExoPlayer behind the current entry;
     * the cast holds only while an audio entry is loaded.
     */
    private static long position() {
        return ((AudioPlayer) PlayerManager.getInstance().getEntryPlayer()).getExoPlayer().getCurrentPosition();
    }

    @Test
    public void forwardAndBackwardMoveFifteenSecondsAndTheTimesShowTheDuration() throws Exception {
        controller = Robolectric.buildActivity(SingleScreenActivity.class).setup();
        await(() -> controller.get().findViewById(R.id.play_button) != null && PlayerManager.getInstance().getLastEvent() != null);
        View player = controller.get().findViewById(R.id.play_button).getRootView();
        PlayerManager.getInstance().play(ChannelsManager.getInstance().getStream("radio1-show-morning"));
        // The player service has to be started before the state reaches STARTED, which the next
        // line waits for.
        TestUtil.startPlayerService();
        await(() -> PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STARTED);
        // Pausing freezes the position, so playback moving on cannot shift the comparisons below.
        PlayerManager.getInstance().pause();
        await(() -> PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.PAUSED);
        assertEquals("00:30", ((TextView) player.findViewById(R.id.remaining_time)).getText().toString());

        long start = position();
        player.findViewById(R.id.forward_button).performClick();
        // Positions are compared in whole seconds. Example: a start of 2400 ms is 2, so forward
        // must reach 17, meaning anywhere from 17000 to 17999 ms.
        await(() -> position() / 1000 == start / 1000 + 15);
        assertEquals(start / 1000 + 15, position() / 1000);
        player.findViewById(R.id.backward_button).performClick();
        await(() -> position() / 1000 == start / 1000);
        assertEquals(start / 1000, position() / 1000);
    }
}
