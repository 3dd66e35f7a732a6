/*
 * Shows a time picker preset from the AlarmState. The on button writes the picked time into the
 * state, enables it and passes it to the listener. The off button disables the state and passes it
 * back. setAlarmState and setListener must be called before the dialog is created, because
 * onCreateDialog and both buttons use them.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;

import java.util.Calendar;

/**
 * Sets the alarm clock's time and turns it on, or turns it off.
 */
public class AlarmDialog extends DialogFragment {
    public interface AlarmDialogListener {
        void onSave(AlarmState alarmState);
    }

    private AlarmState alarmState;
    private AlarmDialogListener listener;

    public void setAlarmState(AlarmState alarmState) {
        this.alarmState = alarmState;
    }

    public void setListener(AlarmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TimePicker time = new TimePicker(requireActivity());
        time.setHour(alarmState.getAlarmDate().get(Calendar.HOUR_OF_DAY));
        time.setMinute(alarmState.getAlarmDate().get(Calendar.MINUTE));
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.an_alarm_label)
                .setView(time)
                .setPositiveButton(R.string.an_alarm_on, (dialog, which) -> {
                    // Starts from now, so the result is today at the picked time even if that time
                    // has passed. Picking 07:30 at 09:00 gives today 07:30:00. Seconds are zeroed
                    // but milliseconds are not.
                    Calendar date = Calendar.getInstance();
                    date.set(Calendar.HOUR_OF_DAY, time.getHour());
                    date.set(Calendar.MINUTE, time.getMinute());
                    date.set(Calendar.SECOND, 0);
                    // Replaces the state's Calendar rather than changing the old one.
                    alarmState.setAlarmDate(date);
                    alarmState.setEnabled(true);
                    listener.onSave(alarmState);
                })
                .setNegativeButton(R.string.an_alarm_off, (dialog, which) -> {
                    // Only the flag changes; the time and repeat days stay as they were.
                    alarmState.disable();
                    listener.onSave(alarmState);
                })
                .create();
    }
}
