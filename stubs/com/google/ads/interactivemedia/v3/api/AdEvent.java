/*
 * Stand-in for the IMA SDK's AdEvent (interactivemedia), which is not served and needs an ad
 * server: only the types the player's ad listener reads.
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    enum AdEventType { CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED, STARTED, COMPLETED }

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    AdEventType getType();
}
