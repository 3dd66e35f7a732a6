/*
 * Exercises the interstitial ad views. The builder maps each config class to its own view class
 * and gives null for a plain AdvertisingConfig. A DFP view reports load, open and close to its
 * listener in that order. Ads tied to play and pause triggers appear as dialogs around playback.
 * Each test initializes against the stub API rule and builds a fresh activity, which build passes
 * as the activity context. radio2Live puts the player on radio2 and waits for its first event
 * before any play is triggered.
 */
package com.fenvitor.player.library.managers.ads;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.AdmobInterstitialConfig;
import com.fenvitor.playerlibrary.model.AdmobRewardedConfig;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.DFPInterstitialConfig;
import com.fenvitor.playerlibrary.model.FacebookInterstitialConfig;
import com.fenvitor.playerlibrary.model.FacebookRewardedConfig;
import com.fenvitor.playerlibrary.model.InstreamaticInterstitialConfig;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        TestUtil.initializeOrFail();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void builderBuildsTheViewOfEachConfigClass() {
        // The two arrays are parallel: the config at each index must build the view class at the
        // same index.
        AdvertisingConfig[] configs = {new AdmobInterstitialConfig(), new FacebookInterstitialConfig(),
                new DFPInterstitialConfig(), new AdmobRewardedConfig(), new FacebookRewardedConfig(),
                new InstreamaticInterstitialConfig()};
        Class<?>[] views = {AdmobInterstitialView.class, FacebookInterstitialView.class, DFPInterstitialView.class,
                AdmobRewardedView.class, FacebookRewardedView.class, InstreamaticInterstitialView.class};
        for (int i = 0; i < configs.length; i++) {
            assertEquals(views[i], build(configs[i]).getClass());
        }
        // The base config class matches no view type, so the builder gives null instead of a view.
        assertNull(build(new AdvertisingConfig()));
    }

    @Test
    public void loadLoadedShowAndCloseReachTheListener() throws Exception {
        DFPInterstitialConfig config = new DFPInterstitialConfig();
        // Gives the config an ad unit before setupAd and load use it.
        config.setAdUnit("/radio2/test");
        AdvertisingView view = build(config);
        List<String> calls = new CopyOnWriteArrayList<>();
        view.setListener(new AdsManager.AdsListener() {
            @Override
            public void onAdLoaded() {
                calls.add("loaded");
            }

            @Override
            public void onAdOpened() {
                calls.add("opened");
            }

            @Override
            public void onAdClosed() {
                calls.add("closed");
            }
        });
        // setupAd runs before load. Readiness is then polled with isLoaded, not taken from the
        // listener.
        view.setupAd();
        view.load();
        await(view::isLoaded);
        view.show();
        // Dismissing the dialog that show opened is what produces onAdClosed.
        ShadowDialog.getLatestDialog().dismiss();
        await(() -> calls.contains("closed"));
        // Comparing the exact list checks that each callback fired once and that they came in
        // load, open, close order.
        assertEquals(List.of("loaded", "opened", "closed"), calls);
    }

    @Test
    public void prerollShowsBeforeItsStreamPlaysAndAPausePlaysThePauseAd() throws Exception {
        PlayerManager player = PlayerManager.getInstance();
        Stream live = radio2Live();

        // triggerPlay is used here instead of play, and the preroll dialog is expected to appear
        // before the stream starts.
        player.triggerPlay(live);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog preroll = ShadowDialog.getLatestDialog();
        assertTrue(preroll.isShowing());
        // While the preroll is on screen, the player must not have reached STARTED.
        assertNotEquals(EntryEvent.State.STARTED, player.getLastEvent().getState());
        preroll.dismiss();
        // The player service is started by hand after the dialog is dismissed, and STARTED is
        // awaited only after both have happened.
        TestUtil.startPlayerService();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STARTED);
        assertEquals(EntryEvent.State.STARTED, player.getLastEvent().getState());

        player.triggerPause(live);
        // Waits for a showing dialog other than the preroll, which is the ad that triggerPause
        // brings up.
        await(() -> ShadowDialog.getLatestDialog() != preroll && ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals(preroll, ShadowDialog.getLatestDialog());
        // The pause ad appears alongside a PAUSED player, not in place of the pause.
        assertEquals(EntryEvent.State.PAUSED, player.getLastEvent().getState());
    }

    /** Puts the player on radio2 and gives its live stream. */
    private static Stream radio2Live() throws InterruptedException {
        ApplicationManager.getInstance().setLastStationId("radio2");
        PlayerManager.getInstance().initStation("radio2");
        // Waits until the player has published a first event, so later getLastEvent calls do not
        // return null.
        await(() -> PlayerManager.getInstance().getLastEvent() != null);
        return ChannelsManager.getInstance().getStream("radio2-live-mp3");
    }

    private AdvertisingView build(AdvertisingConfig config) {
        // Builds with the Robolectric application as the app context and this test's activity as
        // the activity context. The second builder argument is null in every call here.
        return AdvertisingView.builder(config, null).withAppContext(RuntimeEnvironment.getApplication())
                .withActivityContext(activity).build();
    }

    @Test
    public void anInstreamaticPrerollHandsItsStreamOnAndPlaysItsVoiceAd() throws Exception {
        // Overrides the stub server's radio2 ads response with a single preroll trigger. Its ad's
        // type field names InstreamaticInterstitialConfig, the config class to build.
        api.server.put("stations/radio2/ads", "{\"triggeredAds\": [{\"trigger\": \"preroll\","
                + " \"ad\": {\"type\": \"InstreamaticInterstitialConfig\", \"id\": \"radio2-voice\", \"adUnit\": \"2040\"}}]}");
        // Blocks on the Observable until radio2's configs have loaded from the overridden
        // response, so the preroll is known before the play is triggered.
        AdsManager.getInstance().loadStationAdConfigs(List.of(StationManager.getInstance().getStation("radio2"))).toBlocking().single();
        PlayerManager player = PlayerManager.getInstance();
        Stream live = radio2Live();

        // a first play: the player service starts after the ad
        player.triggerPlay(live);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ArrayList<View> close = new ArrayList<>();
        // Finds the button labelled Close inside the dialog's window and clicks the first match to
        // end the voice ad.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        TestUtil.startPlayerService();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STARTED);
        assertEquals(EntryEvent.State.STARTED, player.getLastEvent().getState());
        // The entry that plays after the ad is the same live stream the play was triggered with.
        assertEquals("radio2-live-mp3", player.getLastEvent().getEntry().getId());
    }
}
