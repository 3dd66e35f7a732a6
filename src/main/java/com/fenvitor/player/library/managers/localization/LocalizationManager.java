/*
 * Reports the language of the app's resources through the application context. initialize must run
 * before getInstance returns anything but null.
 */
package com.fenvitor.player.library.managers.localization;

import android.content.Context;

/**
 * The language the app shows, from its resources' configuration.
 */
public class LocalizationManager {
    private static LocalizationManager instance;

    private final Context context;

    private LocalizationManager(Context context) {
        this.context = context;
    }

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new LocalizationManager(context.getApplicationContext());
        }
    }

    public static LocalizationManager getInstance() {
        return instance;
    }

    public String getLanguage() {
        // Only the first, highest-priority locale counts, and only its language code: en-GB gives
        // "en". getLocales needs API level 24.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
