/*
 * Checks the player's sleep timer, alarm and broadcast button in one test run. The sleep timer's
 * first choice shows 15 minutes on the active badge. Confirming the alarm dialog swaps the alarm
 * icon and turns the alarm on in PlayerManager. The zeno_broadcast view then has to show its
 * active drawable. Each step waits on the view or dialog the step before it produced.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewDialogsTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();
    private ActivityController<SingleScreenActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Returns the resource id the view's current drawable was created from, read through the
     * Robolectric shadow.
     */
    private int shownImage(View player, int id) {
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The player's jobs share one test: the app's managers live for the whole process. */
    @Test
    public void sleepTimerAndAlarmDialogsAndTheLiveCallButton() throws Exception {
        controller = TestUtil.startAndPlay();
        View player = controller.get().findViewById(R.id.play_button).getRootView();

        // The inactive timer view opens a list dialog; picking item 0 sets the timer that the
        // active badge then shows.
        player.findViewById(R.id.sleep_timer_inactive).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog sleep = (AlertDialog) ShadowDialog.getLatestDialog();
        sleep.getListView().performItemClick(null, 0, 0);
        await(() -> player.findViewById(R.id.sleep_timer_active).getVisibility() == View.VISIBLE);
        assertEquals("15", ((TextView) player.findViewById(R.id.sleep_timer_active_min)).getText().toString());

        player.findViewById(R.id.alarm_time_icon).performClick();
        // The latest dialog is still the sleep dialog until the alarm dialog opens, so the test
        // waits for that reference to change.
        await(() -> ShadowDialog.getLatestDialog() != sleep);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shownImage(player, R.id.alarm_time_icon) == R.drawable.an_active_alarm_icon);
        assertTrue(PlayerManager.getInstance().alarmActive());

        // Both visibility and the active drawable are awaited, since the view can show before its
        // image has switched.
        await(() -> player.findViewById(R.id.zeno_broadcast).getVisibility() == View.VISIBLE
                && shownImage(player, R.id.zeno_broadcast) == R.drawable.an_zeno_broadcast_active);
        assertEquals(R.drawable.an_zeno_broadcast_active, shownImage(player, R.id.zeno_broadcast));
    }
}
