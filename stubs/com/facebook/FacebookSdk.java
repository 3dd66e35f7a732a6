/*
 * Stand-in for the Facebook core SDK's FacebookSdk (facebook-core is served, but its setup needs a
 * Facebook app id and Facebook's servers): it keeps the application context it is set up with.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            // Throws IllegalStateException in this stub; the Facebook SDK throws
            // FacebookSdkNotInitializedException here.
            throw new IllegalStateException("The SDK has not been initialized, call sdkInitialize first");
        }
        return applicationContext;
    }
}
