/*
 * Runs an Instreamatic voice ad as an interstitial. setupAd builds one Adman for a voice-type
 * request, binds a visual module and a voice module, registers this object for ad and voice
 * events, and may ask once for microphone permission. load preloads until a READY event sets the
 * loaded flag, and show plays only while that flag is set and nothing is playing. Ad events are
 * handled on the UI thread: STARTED pauses the player, and COMPLETED or SKIPPED clears the flag,
 * preloads the next ad and notifies the listener, so the cycle repeats. Voice events are only
 * logged.
 */
package com.fenvitor.player.library.managers.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenvitor.player.library.managers.ads.instreamatic.DemoVoiceAdmanView;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.views.ads.RequestMicrophoneDialogFragment;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.instreamatic.adman.Adman;
import com.instreamatic.adman.AdmanRequest;
import com.instreamatic.adman.Region;
import com.instreamatic.adman.Type;
import com.instreamatic.adman.event.AdmanEvent;
import com.instreamatic.adman.voice.AdmanVoice;
import com.instreamatic.adman.voice.VoiceEvent;

class InstreamaticInterstitialView extends AdvertisingView implements AdmanEvent.Listener, VoiceEvent.Listener {

    /**
     * Static, so it is shared by every instance: the microphone dialog appears at most once while
     * the class stays loaded.
     */
    private static boolean askedAboutMicrophone = false;

    private Adman adman;
    /**
     * Written only inside onAdmanEvent on the UI thread; isLoaded, load and show all read it.
     */
    private boolean isInstreamaticLoaded = false;

    InstreamaticInterstitialView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context appContext, AppCompatActivity activityContext) {
        super(adConfig, stationAdConfig, appContext, activityContext);
    }

    @Override
    public void onAdmanEvent(AdmanEvent admanEvent) {

        Log.d(TAG, "onAdmanEvent: " + admanEvent.getType().name());

        // Handling is posted to the activity's UI thread, so flag updates, the player pause and
        // listener callbacks all run there in event order.
        activityContext.runOnUiThread(() -> {
            switch (admanEvent.getType()) {
                case READY:
                    isInstreamaticLoaded = true;
                    break;
                // Clears the flag without notifying the listener, unlike FAILED.
                case NONE:
                    isInstreamaticLoaded = false;
                    break;
                case FAILED:
                    isInstreamaticLoaded = false;
                    if (listener != null) {
                        // The reason passed on is the event type name, so it is always "FAILED"
                        // here.
                        listener.onAdFailedToLoad(admanEvent.getType().name());
                    }
                    break;
                case SKIPPED:
                // A finished or skipped ad clears the flag, preloads the next one right away and
                // tells its listener that it is over.
                case COMPLETED:
                    isInstreamaticLoaded = false;
                    adman.preload();
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    break;
                case STARTED:
                    // Pauses PlayerManager playback as soon as the ad starts playing.
                    PlayerManager.getInstance().pause();
                    break;
            }
        });
    }

    @Override
    public void onVoiceEvent(VoiceEvent voiceEvent) {

        // Logging only: UPDATE carries the transcript so far and RESPONSE carries the resolved
        // action.
        switch (voiceEvent.getType()) {
            case UPDATE: {
                String transcript = voiceEvent.getTranscript();
                Log.d(TAG, "onVoiceEvent: " + voiceEvent.getType().name() + " -- " + transcript);
                break;
            }
            case RESPONSE: {
                Log.d(TAG, "onVoiceEvent: " + voiceEvent.getType().name() + " -- " + voiceEvent.getResponse().action);
                break;
            }
            default: {
                Log.d(TAG, "onVoiceEvent: " + voiceEvent.getType().name());
            }
        }
    }

    @Override
    public String adHashCode() {
        return this.adman != null ? String.valueOf(adman.hashCode()) : "";
    }

    @Override
    public void setupAd() {

        // The null guard keeps the first Adman on repeated calls, so modules and listeners are
        // never registered twice.
        if (this.adman == null) {
            // Fall back to the default site id when the ad unit is not numeric
            int siteId = 1063;
            try {
                // An ad unit of "12345" gives site id 12345; a non-numeric or null ad unit throws
                // here and the default stays.
                siteId = Integer.parseInt(adConfig.getAdUnit());
            } catch (Throwable throwable) {
            }

            AdmanRequest request = new AdmanRequest.Builder()
                    .setSiteId(siteId)
                    .setRegion(Region.GLOBAL)
                    .setType(Type.VOICE)
                    .build();


            // Built with the activity rather than appContext, so the ad and its bound modules are
            // tied to that activity.
            this.adman = new Adman(activityContext, request);
            DemoVoiceAdmanView view = new DemoVoiceAdmanView(activityContext);
            this.adman.bindModule(view);

            AdmanVoice voice = new AdmanVoice(activityContext);
            this.adman.bindModule(voice);

            // Without these registrations no READY event reaches this object, the loaded flag
            // stays false and show never plays.
            this.adman.getDispatcher().addListener(AdmanEvent.TYPE, this);
            this.adman.getDispatcher().addListener(VoiceEvent.TYPE, this);

            checkPermission();
        }
    }

    @Override
    public boolean isLoaded() {
        return this.isInstreamaticLoaded;
    }

    @Override
    public void load() {
        // Skips preloading while an ad is already ready, so repeated load calls do not request
        // again.
        if (this.adman != null && !this.isInstreamaticLoaded) {
            this.adman.preload();
        }
    }

    @Override
    public void show() {
        // The playing check stops a second play call from restarting an ad that is already
        // running; sendCanShow is sent before play.
        if (this.adman != null && this.isInstreamaticLoaded && !adman.isPlaying()) {
            this.adman.sendCanShow();
            this.adman.play();
        }
    }

    /**
     * Returns true when no dialog is needed: the user was already asked, permission is granted, or
     * AdsManager turns the dialog off. Returns false when the dialog is shown or the check throws.
     */
    private boolean checkPermission() {
        try {
            if (!askedAboutMicrophone && ContextCompat.checkSelfPermission(activityContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && AdsManager.getInstance().shouldShowAudioPermissionDialog()) {
                // Set before the dialog is shown, so even if showing fails the user is not asked
                // again.
                askedAboutMicrophone = true;

                RequestMicrophoneDialogFragment newFragment = new RequestMicrophoneDialogFragment();
                // Not cancelable, so the back key or a tap outside cannot dismiss it.
                newFragment.setCancelable(false);
                newFragment.show(activityContext.getSupportFragmentManager(), "dialog");

                return false;
            }
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isInterstitial() {
        // Unlike the rewarded view, this ad counts as an interstitial and is not triggered by a
        // prompt.
        return true;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        return false;
    }
}
