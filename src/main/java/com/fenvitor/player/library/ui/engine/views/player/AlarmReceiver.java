/*
 * Handles the alarm broadcast: it logs the StreamToPlay extra and asks the PlayerManager
 * singleton, if it exists, to play the alarm stream.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvitor.player.library.managers.media.PlayerManager;

/**
 * Goes off at the alarm's time (AlarmManager) and plays the alarm's stream.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmReceiver", "alarm for " + intent.getStringExtra("StreamToPlay"));
        // When there is no PlayerManager instance, the broadcast only logs and nothing plays.
        if (PlayerManager.getInstance() != null) {
            PlayerManager.getInstance().playAlarmStream();
        }
    }
}
