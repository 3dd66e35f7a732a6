/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 6.x, not served),
 * an ad service: every ad loads and shows as a plain full-screen screen (AdScreen).
 */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
