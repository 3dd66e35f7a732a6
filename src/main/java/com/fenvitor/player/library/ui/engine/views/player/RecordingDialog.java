/*
 * Shows an explanation dialog before recording; its positive button marks recording as confirmed
 * and then starts it, and cancel only closes the dialog.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;

/**
 * Explains recording before the first one; its confirmation starts recording.
 */
public class RecordingDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.an_recording_explanation)
                .setPositiveButton(R.string.an_recording_start, (dialog, which) -> {
                    // The confirmation is stored first, so the flag is already set when
                    // startRecording runs.
                    RecordingsManager.getInstance().setRecordingConfirmed();
                    PlayerManager.getInstance().startRecording();
                })
                .setNegativeButton(R.string.an_cancel, null)
                .create();
    }
}
