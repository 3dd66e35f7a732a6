/*
 * Checks the recording button under Robolectric. A first click asks for confirmation in an
 * AlertDialog, and once that is confirmed a personal recording runs and writes the live stream to
 * a file. A second click stops it, and a toast says where it was saved.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordingButtonTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();
    private ActivityController<SingleScreenActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void theFirstRecordingIsConfirmedThenRecordsUntilStoppedWithItsToast() throws Exception {
        controller = TestUtil.startAndPlay();
        View player = controller.get().findViewById(R.id.play_button).getRootView();

        player.findViewById(R.id.recording_button).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda store the latest status from the observable, since a
        // lambda can only capture effectively final locals.
        RecordingsManager.PersonalRecordingStatus[] status = new RecordingsManager.PersonalRecordingStatus[1];
        RecordingsManager.getInstance().getRecordingStatusObservable().subscribe(s -> status[0] = s);
        // Waits for a RECORDING status whose progress is at least 1, so the file size check below
        // sees written data; at 16000 bytes a second, one second already exceeds the bound.
        await(() -> status[0].action == RecordingsManager.PersonalRecordingStatus.Action.RECORDING && status[0].progress >= 1);
        // the live stream's audio, at 16000 bytes a second
        assertTrue(status[0].file.length() > 16000);

        player.findViewById(R.id.recording_button).performClick();
        // The toast appears only after the second click has stopped the recording.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Recording saved in My recordings", ShadowToast.getTextOfLatestToast());
    }
}
