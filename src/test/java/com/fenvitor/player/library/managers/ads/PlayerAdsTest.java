/*
 * Drives a whole SingleScreenActivity. After switching from the first station's screen to radio2
 * and playing its live stream, the ads container becomes visible with a Facebook AdView for the
 * radio2_player placement. Pressing the ads close button sends the stub server an ad report naming
 * player_ad_radio2. adView scans the container's direct children for the first AdView and returns
 * null when there is none.
 */
package com.fenvitor.player.library.managers.ads;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdView;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerAdsTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();

    @Test
    public void aNewStreamRendersThePlayerAdWhoseCloseReportsIt() throws Exception {
        ActivityController<SingleScreenActivity> controller = Robolectric.buildActivity(SingleScreenActivity.class).setup();
        // Waits for the first layout to show a play button and for the player to have a first
        // event before switching station.
        await(() -> controller.get().findViewById(R.id.play_button) != null && PlayerManager.getInstance().getLastEvent() != null);
        // Keeps the current screen so the wait below can tell when radio2's screen has replaced
        // it.
        View radio1 = TestUtil.screen(controller.get());
        controller.get().startStation("radio2");
        // radio2's screen, not radio1's still shown while radio2's layout loads
        await(() -> ChannelsManager.getInstance().getStream("radio2-live-mp3") != null && TestUtil.screen(controller.get()) != radio1);
        ViewGroup ads = controller.get().findViewById(R.id.ads_container);

        PlayerManager.getInstance().play(ChannelsManager.getInstance().getStream("radio2-live-mp3"));
        TestUtil.startPlayerService();
        // Playback, a visible container and an AdView child are awaited together, so the asserts
        // below see a settled state.
        await(() -> PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STARTED
                && ads.getVisibility() == View.VISIBLE && adView(ads) != null);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals("radio2_player", adView(ads).getPlacementId());

        controller.get().findViewById(R.id.ads_close).performClick();
        // Waits for any request body mentioning ad_report, then checks that some request body
        // names the radio2 player ad.
        await(() -> api.server.getRequests().stream().anyMatch(r -> r.body != null && r.body.contains("ad_report")));
        assertTrue(api.server.getRequests().stream().anyMatch(r -> r.body != null && r.body.contains("player_ad_radio2")));
        // Tears the activity down through pause, stop and destroy in that order.
        controller.pause().stop().destroy();
    }

    private static AdView adView(ViewGroup ads) {
        for (int i = 0; i < ads.getChildCount(); i++) {
            if (ads.getChildAt(i) instanceof AdView) {
                return (AdView) ads.getChildAt(i);
            }
        }
        // Returns null when the container has no AdView child, which keeps the await above
        // polling.
        return null;
    }
}
