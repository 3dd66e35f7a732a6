/*
 * Drives the single-screen activity under Robolectric to check the notifications flow. A message
 * pushed on a station topic lands in a list, and the header icon shows an unread count. Swiping a
 * row offers an undo before the row is removed, a tap marks an item read and acts on it, and the
 * settings screens switch topics on and off. setUp waits for the header, empties the stored
 * notifications and turns the station on, so each test starts with the icon hidden; tearDown winds
 * the same controller down. The helpers find header icons by tag, deliver a message to a topic,
 * and send touch events in the list's own coordinates.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.notifications.Notification;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Declared as a JUnit rule, so it wraps each test together with its setUp and tearDown; the
     * tests reach its server field through it.
     */
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();
    /**
     * Kept so that tearDown, and the settings test's pause and resume, act on the same activity
     * the test is driving.
     */
    private ActivityController<SingleScreenActivity> controller;
    private SingleScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        // setup() runs create, start and resume, but the header can still be built later, which is
        // why the next line polls until the icon can be found.
        controller = Robolectric.buildActivity(SingleScreenActivity.class).setup();
        activity = controller.get();
        await(() -> icon("notifications") != null);
        // the tests share the process: no notifications kept, the station's on
        Realm.getDefaultInstance().executeTransaction(realm -> realm.where(Notification.class).findAll().deleteAllFromRealm());
        // With no stored notifications the header hides the icon, as the first test asserts; the
        // wait below holds each test until the header has caught up with the emptied table.
        NotificationManager.getInstance().setNotificationStatus("radio1", true);
        await(() -> icon("notifications").getVisibility() == View.GONE);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Searches the whole decor view by tag, so the lookup works whichever screen is showing; it
     * returns null until a view with that tag is attached.
     */
    private View icon(String type) {
        return activity.getWindow().getDecorView().findViewWithTag(type);
    }

    /**
     * The topic is prefixed with "/topics/" to form the message's target. The result is what the
     * tests assert on: true for a message on radio1, and false once the settings test has turned
     * that topic off.
     */
    private boolean push(String topic, Map<String, String> data) throws ReflectiveOperationException {
        return FirebaseMessaging.getInstance().deliver(activity, new RemoteMessage("/topics/" + topic, data));
    }

    /**
     * Down time and event time are both "now", and the event goes straight to the target rather
     * than through the window, so x and y must be in the target's own coordinates.
     */
    private static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Sends down and up to the list rather than to the view, so the list's own hit testing picks
     * the child that gets the tap. Layout and pending adapter updates must settle first, or the
     * positions read below could be stale.
     */
    private static void tap(RecyclerView list, View view) throws InterruptedException {
        await(() -> !list.isLayoutRequested() && !list.hasPendingAdapterUpdates());
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The child's window offset minus the list's, plus half the child's size, gives its
        // centre. Example: a child at window x 100 with width 200, in a list at window x 40, gives
        // 100 - 40 + 100 = 160.
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * The click goes to the icon's parent, which is the clickable container. The wait requires at
     * least one laid-out child with a height, so call this only after a push has arrived, or the
     * condition can never hold.
     */
    private RecyclerView openList() throws InterruptedException {
        ((View) icon("notifications").getParent()).performClick();
        RecyclerView list = TestUtil.screen(activity).findViewById(R.id.list);
        await(() -> list.getChildCount() == list.getAdapter().getItemCount() && list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0);
        return list;
    }

    @Test
    public void aPushMessageShowsInTheListAndTheIconCountsItUntilTheListIsOpened() throws Exception {
        // The icon starts hidden because setUp emptied the table.
        assertEquals(View.GONE, icon("notifications").getVisibility());
        assertTrue(push("radio1", Map.of("stationId", "radio1", "title", "Concert tonight", "message", "Live at eight")));
        // The badge is a sibling of the icon under the same parent, so it is looked up from there.
        View count = ((View) icon("notifications").getParent()).findViewById(R.id.new_count);
        await(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) count).getText().toString());

        RecyclerView list = openList();
        assertEquals("Notifications", activity.getTitle().toString());
        assertEquals("Concert tonight", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Going back is what clears the count: the badge hides only after the list has been seen,
        // while the icon stays visible because the notification is still stored.
        activity.onBackPressed();
        await(() -> count.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, icon("notifications").getVisibility());
        assertEquals(View.GONE, count.getVisibility());
    }

    @Test
    public void aSwipedNotificationGoesAfterThreeSecondsUnlessUndone() throws Exception {
        push("radio1", Map.of("stationId", "radio1", "title", "Old news", "message", "Nothing"));
        await(() -> icon("notifications").getVisibility() == View.VISIBLE);
        RecyclerView list = openList();
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // Re-measuring and re-laying out the list at its current size first keeps row.getTop()
        // current on the second run, after the undo has changed the row. The drag runs at the
        // row's vertical centre, from x 10 through a first move to 60, and ends 10 pixels short of
        // the row's right edge.
        Runnable swipe = () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            float y = row.getTop() + row.getHeight() / 2f;
            touch(list, MotionEvent.ACTION_DOWN, 10, y);
            touch(list, MotionEvent.ACTION_MOVE, 60, y);
            touch(list, MotionEvent.ACTION_MOVE, row.getWidth() - 10, y);
            touch(list, MotionEvent.ACTION_UP, row.getWidth() - 10, y);
        };
        swipe.run();
        // The asserts use child 1 of the row as the swiped state that holds undo, and child 0 as
        // the normal content.
        assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
        // Undo must have a laid-out height before the tap, or tap would aim at a zero-size view.
        await(() -> row.findViewById(R.id.undo).getHeight() > 0);
        tap(list, row.findViewById(R.id.undo));
        assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());

        // The second swipe gets no undo, so the test only waits for the adapter to empty; it does
        // not time the delay.
        swipe.run();
        assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
        await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aTapMarksReadThenPlaysTheStreamOrOpensTheUrlAndATopicFiltersTheList() throws Exception {
        push("radio1", Map.of("stationId", "radio1", "title", "Contest", "message", "Win at https://radio1.example.com/contest",
                "topicIds", "radio1-contests"));
        push("radio1", Map.of("stationId", "radio1", "title", "On air", "message", "Listen now", "resourceType", "stream",
                "resourceId", "radio1-live-mp3"));
        await(() -> icon("notifications").getVisibility() == View.VISIBLE);
        RecyclerView list = openList();
        // Both pushes appear, and the stream one is tapped at position 0, so the later push comes
        // first in the list.
        assertEquals(2, list.getAdapter().getItemCount());

        NotificationsListAdapter adapter = (NotificationsListAdapter) list.getAdapter();
        // Row 0 is the stream notification: the tap marks it read and hands its resourceId to the
        // player, as the next two waits check.
        tap(list, list.getChildAt(0));
        await(() -> adapter.getItem(0).isRead());
        assertTrue(adapter.getItem(0).isRead());
        await(() -> PlayerManager.getInstance().getLastEvent().getEntry().getId().equals("radio1-live-mp3"));
        assertEquals("radio1-live-mp3", PlayerManager.getInstance().getLastEvent().getEntry().getId());

        // Row 1 is the contest notification; its topic id radio1-contests is shown as "Contests".
        View topic = list.getChildAt(1).findViewById(R.id.topic);
        assertEquals("Contests", ((TextView) topic).getText().toString());
        tap(list, topic);
        // the notification under the topic is acted on too: its URL opens above the topic's list
        assertEquals("https://radio1.example.com/contest", shadowOf((android.webkit.WebView) TestUtil.screen(activity)).getLastLoadedUrl());
        // Back from the web page lands on the topic's own list, titled after the topic and holding
        // just the one notification tagged with it.
        activity.onBackPressed();
        assertEquals("Contests", activity.getTitle().toString());
        RecyclerView filtered = TestUtil.screen(activity).findViewById(R.id.list);
        await(() -> filtered.getAdapter().getItemCount() == 1);
        assertEquals(1, filtered.getAdapter().getItemCount());
    }

    @Test
    public void theSettingsTurnTheStationTopicsAndPressCategoriesOnAndOffBehindThePermission() throws Exception {
        ((View) icon("settings").getParent()).performClick();
        assertEquals("Settings", activity.getTitle().toString());
        // Here the whole screen is the settings list, and it has a single entry, which leads to
        // the notification settings.
        RecyclerView entries = (RecyclerView) TestUtil.screen(activity);
        await(() -> entries.getChildCount() == 1);
        entries.getChildAt(0).performClick();
        assertEquals("Notification settings", activity.getTitle().toString());
        View permission = TestUtil.screen(activity).findViewById(R.id.permission_container);
        // The permission prompt shows while POST_NOTIFICATIONS is not granted, and the rows stay
        // out of view.
        await(() -> permission.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, permission.getVisibility());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The grant by itself is not awaited; pause followed by resume runs the activity's resume
        // path again without recreating it, and then the four rows are awaited.
        controller.pause().resume();
        RecyclerView rows = TestUtil.screen(activity).findViewById(R.id.settings_list);
        await(() -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() == 4);
        String[] texts = new String[4];
        for (int i = 0; i < 4; i++) {
            texts[i] = ((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString();
        }
        // The station's own row comes first, followed by its three category topics in this order.
        assertEquals("Radio One,Traffic,Contests,Events", String.join(",", texts));

        // Row 3 ("Events") maps to the press-events topic, and clicking it sets that topic's
        // subject to true.
        rows.getChildAt(3).performClick();
        await(() -> TopicsManager.getInstance().getTopicSubject("press-events").getValue());
        assertTrue(TopicsManager.getInstance().getTopicSubject("press-events").getValue());
        // Row 0 is the station itself; turning it off is what makes the push below return false.
        rows.getChildAt(0).performClick();
        await(() -> !TopicsManager.getInstance().getTopicSubject("radio1").getValue());
        assertFalse(push("radio1", Map.of("stationId", "radio1", "title", "Muted")));
    }

    @Test
    public void theIconsKeepTheFavouriteAndListTheStationsToSwitchTo() throws Exception {
        View favourite = icon("favorite");
        // The drawable is identified by the resource id it was created from, which the Robolectric
        // shadow records.
        assertEquals(R.drawable.an_favorite_black, shadowOf(((android.widget.ImageView) favourite).getDrawable()).getCreatedFromResId());
        ((View) favourite.getParent()).performClick();
        assertEquals(R.drawable.an_favorite_active, shadowOf(((android.widget.ImageView) favourite).getDrawable()).getCreatedFromResId());
        assertTrue(com.fenvitor.player.library.managers.directory.RealmStationManager.getInstance().isFavourite("radio1"));

        ((View) icon("left_menu").getParent()).performClick();
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        // Dismissing the menu dialog means the next latest dialog is the station selector, and not
        // this menu.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        ((View) icon("station_selector").getParent()).performClick();
        androidx.appcompat.app.AlertDialog selector = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(2, selector.getListView().getAdapter().getCount());
        assertEquals("Radio Two", selector.getListView().getAdapter().getItem(1).toString());
        // Selection is by position 1 (id 1); the view argument is left null.
        selector.getListView().performItemClick(null, 1, 1);
        await(() -> "Radio Two".equals(String.valueOf(activity.getTitle())));
        assertEquals("Radio Two", activity.getTitle().toString());
        // the station chosen stays the app's for the next test
        activity.startStation("radio1");
    }
}
