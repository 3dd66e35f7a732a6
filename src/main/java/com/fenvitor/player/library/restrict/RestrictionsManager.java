/*
 * Holds the one playback restriction the app offers, Wi-Fi only, stored as a boolean in the
 * default shared preferences, and shows a dialog when a stream is blocked. Whether the option is
 * on (hasActiveOption) and whether the active network is metered (isPlayRestricted) are separate
 * calls. isPlayRestricted reads only the network, not the preference. initialize must run before
 * getInstance returns anything but null.
 */
package com.fenvitor.player.library.restrict;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * The listener's restrictions on playing: with "Wi-Fi only" on, streams don't play over a
 * metered (mobile) network.
 */
public class RestrictionsManager {
    public enum AppRestriction { WIFI_ONLY }

    public static final String PREF_WIFI_ONLY = "restrictions_wifi_only";
    private static RestrictionsManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    private RestrictionsManager(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new RestrictionsManager(context.getApplicationContext());
        }
    }

    public static RestrictionsManager getInstance() {
        return instance;
    }

    /**
     * True when playing the stream would use a metered network; a null stream plays nothing.
     */
    public boolean isPlayRestricted(Stream stream) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null stream is never restricted, whatever the network.
        return stream != null && connectivity.isActiveNetworkMetered();
    }

    public AppRestriction getAppRestriction() {
        // Always WIFI_ONLY, the enum's only value.
        return AppRestriction.WIFI_ONLY;
    }

    public boolean hasActiveOption(AppRestriction restriction) {
        // Off until the preference is set to true. Any restriction other than WIFI_ONLY is
        // reported as off.
        return restriction == AppRestriction.WIFI_ONLY && preferences.getBoolean(PREF_WIFI_ONLY, false);
    }

    public void showRestrictionDialog(Stream stream, AppRestriction restriction) {
        Activity activity = AppStateManager.getInstance().getCurrentActivity();
        // Without a current activity there is nothing to attach the dialog to, so no dialog shows.
        if (activity == null) {
            return;
        }
        // stream must be non-null here, since its name becomes the title. OK only closes the
        // dialog.
        new AlertDialog.Builder(activity)
                .setTitle(stream.getName())
                .setMessage(R.string.an_restriction_wifi_only)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
