/*
 * Stand-in for Google Cast (play-services-cast-framework), which needs the Play services host
 * program and a cast device: a plain stand-in device that a test or the start can begin a session on.
 */
package com.google.android.gms.common;

import android.content.Context;

/** The stand-in's Play services are always there. */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike the real call, checks nothing.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
