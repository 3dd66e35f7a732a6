/*
 * Checks that the player drops any streams named in hidden_streams. The station's layout is
 * replaced by a player whose private params list two streams and hide the first. Sharing before
 * anything has played therefore takes the morning show, and the chooser's subject is that show's
 * last-episode text.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerStreamListTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();

    /** Before anything has played, share takes the first stream of the player's list. */
    @Test
    public void thePlayersListHasItsListedStreamsLessTheHiddenOnes() throws Exception {
        // Put before the activity is built, so the first screen comes from this layout.
        api.server.put("stations/radio1/layout", "{\"typename\": \"player\", \"params\": {\"station_id\": \"radio1\"}, \"private_params\":"
                + " {\"streams\": [\"radio1-live-mp3\", \"radio1-show-morning\"], \"hidden_streams\": [\"radio1-live-mp3\"]}}");
        SingleScreenActivity activity = Robolectric.buildActivity(SingleScreenActivity.class).setup().get();
        // The player screen's root is a RelativeLayout, so waiting for that type means the layout
        // above is showing.
        await(() -> TestUtil.screen(activity) instanceof RelativeLayout);
        // Running the queued main-thread work before the click lets the player finish filling its
        // stream list.
        shadowOf(Looper.getMainLooper()).idle();

        TestUtil.screen(activity).findViewById(R.id.share_button).performClick();
        // Share starts a chooser; the share intent inside it, under EXTRA_INTENT, carries the
        // subject.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Morning Show, last episode", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
