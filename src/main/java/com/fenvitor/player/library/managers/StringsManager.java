/*
 * Holds the application context in a single instance and resolves string resources through it, so
 * code without a Context can read strings once initialize has run.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;

/**
 * Gives the app's strings by resource id.
 */
public class StringsManager {
    private static StringsManager instance;

    private final Context context;

    private StringsManager(Context context) {
        this.context = context;
    }

    public static void initialize(Context context) {
        if (instance == null) {
            // The application context outlives every activity, so holding it in a static singleton
            // keeps no screen alive.
            instance = new StringsManager(context.getApplicationContext());
        }
    }

    public static StringsManager getInstance() {
        return instance;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }
}
