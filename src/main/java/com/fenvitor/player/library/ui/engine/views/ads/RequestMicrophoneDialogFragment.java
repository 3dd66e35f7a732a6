/*
 * A dialog that explains why the microphone is needed and, on OK, asks the system for the
 * RECORD_AUDIO permission; Cancel just dismisses it.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;

/**
 * Asks the listener for the microphone, through which voice ads are answered.
 */
public class RequestMicrophoneDialogFragment extends DialogFragment {
    /**
     * The request code the activity gets back in its permission result.
     */
    private static final int REQUEST_RECORD_AUDIO = 1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The request is made on the hosting activity, so the grant or denial goes to that
        // activity, not this fragment.
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.an_microphone_request)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(
                        requireActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
