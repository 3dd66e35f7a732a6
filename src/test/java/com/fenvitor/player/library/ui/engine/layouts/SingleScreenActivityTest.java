/*
 * Robolectric tests of SingleScreenActivity with the test server. They cover the first station's
 * layout and title on start, a header opening its target as a new screen with back returning, the
 * call bus starting a dial intent, full screen toggled through the toolbar, and an HTML stream
 * opening a web view. setUp runs the activity up and waits for the screen container to get a
 * child; tearDown runs it back down so that each test gets a fresh activity.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.engine.views.station.OpenCTLBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SingleScreenActivityTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();
    private ActivityController<SingleScreenActivity> controller;
    private SingleScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, but the layout arrives
        // asynchronously, hence the await.
        controller = Robolectric.buildActivity(SingleScreenActivity.class).setup();
        activity = controller.get();
        await(() -> screen().getChildCount() > 0);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private ViewGroup screen() {
        return activity.findViewById(R.id.screen);
    }

    /**
     * The index is counted the way TestUtil.carouselItem counts carousel items.
     */
    private View carouselItem(int index) {
        return TestUtil.carouselItem(activity, index);
    }

    @Test
    public void startShowsTheFirstStationsLayoutUnderItsName() {
        assertEquals("Radio One", activity.getTitle().toString());
        ViewGroup frame = (ViewGroup) screen().getChildAt(0);
        // The first station's frame has three children, and the first of them holds the play
        // button.
        assertEquals(3, frame.getChildCount());
        assertTrue(frame.getChildAt(0).findViewById(R.id.play_button) != null);
        assertEquals("About", ((TextView) carouselItem(8).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aHeaderOpensItsTargetAsANewScreenAndBackReturns() throws Exception {
        // Kept so that the test can check back restores this same view object rather than a
        // rebuilt one.
        View frame = screen().getChildAt(0);
        carouselItem(8).findViewById(R.id.header).performClick();
        assertEquals("About Radio One", activity.getTitle().toString());
        assertEquals("http://localhost:8089/v1/pages/about.html",
                shadowOf((android.webkit.WebView) screen().getChildAt(0)).getLastLoadedUrl());

        activity.onBackPressed();
        assertEquals(frame, screen().getChildAt(0));
        assertEquals("Radio One", activity.getTitle().toString());
    }

    @Test
    public void aCallToListenWithoutANumberLeavesTheNextOneAndBackLeavesFullScreen() {
        // The post without a number must start nothing, so the only started activity comes from
        // the second post.
        OpenCTLBus.getInstance().post(null);
        OpenCTLBus.getInstance().post("5550100");
        // Bus deliveries run on the main looper, which is idled before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:5550100", shadowOf(activity).getNextStartedActivity().getDataString());

        FullScreenRequestBus.getInstance().post(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        // While full screen is on, back leaves full screen instead of finishing the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anHtmlStreamsPlayOpensAWebViewOnItsUrl() throws Exception {
        // A first event shows that the player manager is running before play is called.
        await(() -> PlayerManager.getInstance().getLastEvent() != null);
        PlayerManager.getInstance().play(ChannelsManager.getInstance().getStream("radio1-about"));
        await(() -> screen().getChildAt(0) instanceof android.webkit.WebView);
        assertTrue(screen().getChildAt(0) instanceof android.webkit.WebView);
        assertEquals("http://localhost:8089/v1/pages/about.html",
                shadowOf((android.webkit.WebView) screen().getChildAt(0)).getLastLoadedUrl());
    }
}
