/*
 * Robolectric tests of carousel items in the first station's layout: the music preview with its
 * live track, history and play button, a music preview for an unknown stream, the topic-of-the-day
 * card with its chat and hidden state, and the action image poster. setUp waits for news_content
 * as a sign that the station layout has been built. Each test then finds its item by carousel
 * index through TestUtil.carouselItem.
 */
package com.fenvitor.player.library.ui.engine.views.music;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.programs.PlayButtonStream;
import com.fenvitor.player.library.ui.engine.views.topicOfDay.TopicOfTheDayPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MusicTopicAndPosterTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();
    private ActivityController<SingleScreenActivity> controller;
    private SingleScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(SingleScreenActivity.class).setup();
        activity = controller.get();
        await(() -> activity.findViewById(R.id.news_content) != null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Reads the text of the view with the given id; the cast fails if that id belongs to a view
     * that is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theMusicPreviewShowsTheLiveTrackPlaysItAndMovesItToTheHistory() throws Exception {
        // Item 5 is the music preview; its content_view header shows the live track and
        // tracks_list shows the history.
        View preview = TestUtil.carouselItem(activity, 5);
        View header = preview.findViewById(R.id.content_view);
        RecyclerView history = preview.findViewById(R.id.tracks_list);
        // Both conditions are awaited together because the history and the live track load
        // separately.
        await(() -> history.getAdapter().getItemCount() == 4 && "First Song".equals(text(header, R.id.title)));
        assertEquals("Radio One Band", text(preview, R.id.description));
        assertEquals(4, history.getAdapter().getItemCount());
        // Showing the preview has set the live stream's topic to true in TopicsManager.
        assertEquals(true, TopicsManager.getInstance().getTopicSubject("radio1-live-mp3").getValue());

        // Replacing the live-track response makes the header show the new song once the preview
        // reads it again.
        api.server.put("streams/radio1-live-mp3/tracks/live", "{\"id\": \"track-7\", \"name\": \"Second Song\", \"artist\": \"Radio One Band\"}");
        await(() -> "Second Song".equals(text(header, R.id.title)));
        assertEquals("Second Song", text(header, R.id.title));
        // RecyclerView creates item views only after measure and layout, so they are forced to 480
        // by 2000 pixels before position 0 is read.
        history.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 480, 2000);
        // The earlier song is now at the top of the history, while the count stays at 4.
        assertEquals("First Song", text(history.getLayoutManager().findViewByPosition(0), R.id.title));
        assertEquals(4, history.getAdapter().getItemCount());

        PlayButtonStream play = preview.findViewById(R.id.play);
        play.performClick();
        // The service starts after the click, and the button reaches PLAYING only once the service
        // runs; the second click pauses.
        TestUtil.startPlayerService();
        await(() -> play.getState() == PlayButtonStream.State.PLAYING);
        assertEquals(PlayButtonStream.State.PLAYING, play.getState());
        play.performClick();
        await(() -> play.getState() == PlayButtonStream.State.PAUSED);
        assertEquals(PlayButtonStream.State.PAUSED, play.getState());
    }

    @Test
    public void aMusicPreviewOfAnUnknownStreamPlaysNothing() {
        // Built directly with a stream_id that ChannelsManager does not know.
        UIComponent unknown = new MusicPreview(activity, null, activity.getSupportFragmentManager(),
                new UIObject(new UIAttribute("station_id", "radio1")), new UIObject(new UIAttribute("stream_id", "none")));
        EntryEvent last = PlayerManager.getInstance().getLastEvent();
        unknown.getView().findViewById(R.id.play).performClick();
        // Comparing with assertSame shows the click produced no new player event at all.
        assertSame(last, PlayerManager.getInstance().getLastEvent());
    }

    @Test
    public void theTopicOfTheDayShowsAfterLoadingOpensItsChatAndHidesWithoutATopic() throws Exception {
        // Item 6 is the topic card; details becomes visible only after loading, by which time the
        // spinner is gone.
        View card = TestUtil.carouselItem(activity, 6);
        await(() -> card.findViewById(R.id.details).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card.findViewById(R.id.spin_kit).getVisibility());
        assertEquals("Topic of the day", text(card, R.id.title));
        assertTrue(text(card, R.id.subtitle).startsWith("Until December 31, 2026"));
        assertEquals("Your best concert memory", text(card, R.id.details));

        card.findViewById(R.id.chatBtn).performClick();
        assertEquals("Topic of the day", activity.getTitle().toString());
        // The chat screen's first child holds the message rows; three are awaited before the row
        // at index 1 is read.
        ViewGroup messages = (ViewGroup) ((ViewGroup) TestUtil.screen(activity)).getChildAt(0);
        await(() -> messages.getChildCount() == 3);
        assertEquals("Ana: The park concert in 2019!", ((TextView) messages.getChildAt(1)).getText().toString());

        // Built for a station that has no topic on the server, so the card hides itself once
        // loading finishes.
        UIComponent none = new TopicOfTheDayPreview(activity, null, activity.getSupportFragmentManager(),
                new UIObject(new UIAttribute("station_id", "radio2")), new UIObject());
        View hidden = none.getView();
        await(() -> hidden.getVisibility() == View.GONE);
        assertEquals(View.GONE, hidden.getVisibility());
    }

    @Test
    public void theActionImageIsSizedFromTheScreenWidthWithItsButtonAndOpensItsTarget() {
        View poster = TestUtil.carouselItem(activity, 7);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Height is screen width times 96 over 256; a 480-pixel width, for example, gives 180.
        assertEquals(width * 96 / 256, poster.findViewById(R.id.image).getLayoutParams().height);
        assertEquals(View.VISIBLE, poster.findViewById(R.id.button_big).getVisibility());
        assertEquals("Our story", text(poster, R.id.big_ctl_title));
        assertEquals(Color.WHITE, ((TextView) poster.findViewById(R.id.big_ctl_title)).getCurrentTextColor());

        // Clicking the poster opens its target page as a web view screen.
        poster.performClick();
        assertEquals("http://localhost:8089/v1/pages/about.html?story", shadowOf((android.webkit.WebView) TestUtil.screen(activity)).getLastLoadedUrl());
    }
}
