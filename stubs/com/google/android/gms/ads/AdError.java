/*
 * Stand-in for Google Mobile Ads (play-services-ads), an ad service that needs Play services and an
 * ad server: every request loads an ad that shows as a plain full-screen screen (AdScreen).
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Gives "code: message" in this stub; Google Mobile Ads gives JSON text with the code,
        // message, domain and cause.
        return code + ": " + message;
    }
}
