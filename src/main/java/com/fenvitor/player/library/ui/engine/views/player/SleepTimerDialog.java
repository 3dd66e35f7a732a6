/*
 * Builds a list dialog of fixed sleep durations, plus a stop row when stopTimer is true, and
 * reports the tapped row to the listener. setStopTimer and setListener have to be called before
 * the dialog is created, because onCreateDialog and its click handler read both fields.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the minutes after which the player pauses, or stops the running timer.
 */
public class SleepTimerDialog extends DialogFragment {
    public interface SleepTimerListener {
        void onSleepTimeSelected(Long minutes);

        void onStopTimer();
    }

    private static final long[] MINUTES = {15, 30, 45, 60, 90};

    /**
     * Defaults to true, so the stop row appears unless setStopTimer(false) runs before the dialog
     * is built.
     */
    private boolean stopTimer = true;
    private SleepTimerListener listener;

    /**
     * Whether the dialog offers to stop a running timer.
     */
    public void setStopTimer(boolean stopTimer) {
        this.stopTimer = stopTimer;
    }

    public void setListener(SleepTimerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<String> items = new ArrayList<>();
        for (long minutes : MINUTES) {
            // Each duration fills the an_sleep_minutes string, in MINUTES order, so a row's index
            // equals its array index.
            items.add(getString(R.string.an_sleep_minutes, minutes));
        }
        if (stopTimer) {
            items.add(getString(R.string.an_sleep_stop));
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.an_sleep_label)
                .setItems(items.toArray(new String[0]), (dialog, which) -> {
                    // Indices below MINUTES.length map to durations: index 2 gives 45 minutes.
                    // Index 5 can only be the stop row, which exists only when stopTimer was true.
                    if (which < MINUTES.length) {
                        listener.onSleepTimeSelected(MINUTES[which]);
                    } else {
                        listener.onStopTimer();
                    }
                })
                .create();
    }
}
