/*
 * Walks the player through one playing session. The play button shows pause, and the stream name
 * starts with the program for the current hour. The station logo gives way to track art, fetched
 * from a path ending in -song.png. A like posts a content rating, share opens a chooser, and a
 * click pauses. A switch to a second station with an empty schedule then shows just the station's
 * name. Each step relies on the state the step before it left.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import java.util.Calendar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();
    private ActivityController<SingleScreenActivity> controller;
    private View player;


    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private int shownImage(int id) {
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The player's jobs share one test: the app's managers live for the whole process. */
    @Test
    public void playButtonFollowsThePlayerLikePostsARatingAndShareOpensTheChooser() throws Exception {
        controller = TestUtil.startAndPlay();
        player = controller.get().findViewById(R.id.play_button).getRootView();
        // Playing is shown by the pause drawable, since the button offers the opposite action.
        await(() -> shownImage(R.id.play_button) == R.drawable.pause);
        assertEquals(R.drawable.pause, shownImage(R.id.play_button));
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The expected program depends on the device clock. Example: at hour 14 neither the night
        // test (before 6 or from 22) nor the morning test (before 12) holds, giving "Afternoon
        // Drive 12:00".
        String program = hour < 6 || hour >= 22 ? "Night Shift 22:00" : hour < 12 ? "Morning Show 06:00" : "Afternoon Drive 12:00";
        assertTrue(((TextView) player.findViewById(R.id.player_stream_name)).getText().toString().startsWith(program));
        // the station's logo, then the playing track's cover art
        ImageView logoView = player.findViewById(R.id.player_logo);
        await(() -> logoView.getDrawable() != null);
        Drawable logo = logoView.getDrawable();
        // The logo is the first drawable, and the wait holds until it has been replaced and a
        // request ending in -song.png has gone out.
        await(() -> logoView.getDrawable() != logo && api.server.getRequests().stream().anyMatch(r -> r.path.endsWith("-song.png")));
        assertTrue(api.server.getRequests().stream().anyMatch(r -> r.path.endsWith("-song.png")));
        assertTrue(logo != null && logoView.getDrawable() != logo);

        player.findViewById(R.id.like_layout).performClick();
        await(() -> api.server.getRequests().stream().anyMatch(r -> r.path.equals("/v1/statistics/content-ratings")));
        // The rating's body names the playing stream radio1-live-mp3 with the value "like".
        assertTrue(api.server.getRequests().stream().anyMatch(r -> r.path.equals("/v1/statistics/content-ratings")
                && r.body.contains("\"value\":\"like\"") && r.body.contains("radio1-live-mp3")));

        player.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // A second click on the play button pauses, and the button shows the play drawable again.
        player.findViewById(R.id.play_button).performClick();
        await(() -> shownImage(R.id.play_button) == R.drawable.play);
        assertEquals(EntryEvent.State.PAUSED, PlayerManager.getInstance().getLastEvent().getState());

        // a station with nothing on air shows none of radio1's programs
        api.server.put("stations/radio2/schedule", "[]");
        controller.get().startStation("radio2");
        // The new station's streams have to be known before one can be played, or getStream would
        // have nothing to return.
        await(() -> ChannelsManager.getInstance().getStream("radio2-live-mp3") != null);
        PlayerManager.getInstance().play(ChannelsManager.getInstance().getStream("radio2-live-mp3"));
        await(() -> PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STARTED);
        TextView streamName = controller.get().findViewById(R.id.player_stream_name);
        // With the empty schedule there is no program text, so the name falls back to the
        // station's name.
        await(() -> streamName.getText().toString().equals("Radio Two"));
        assertEquals("Radio Two", streamName.getText().toString());
    }
}
