/*
 * Stand-in for the Instreamatic Adman SDK with its voice module (not served), an ad service: an ad
 * that preloads, plays as a plain full-screen screen (AdScreen) over a bound view, and ends when closed.
 */
package com.instreamatic.adman.view;

import android.app.Activity;

import com.fenvitor.stubs.AdScreen;
import com.instreamatic.adman.Adman;
import com.instreamatic.adman.event.AdmanEvent;
import com.instreamatic.adman.module.IAdmanModule;

/** The module that shows the playing ad over its activity; closing it skips the ad. */
public class AdmanView implements IAdmanModule, AdmanEvent.Listener {
    protected final Activity activity;
    private Adman adman;

    public AdmanView(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void bind(Adman adman) {
        this.adman = adman;
        adman.getDispatcher().addListener(AdmanEvent.TYPE, this);
    }

    @Override
    public void onAdmanEvent(AdmanEvent event) {
        if (event.getType() == AdmanEvent.Type.STARTED) {
            AdScreen.show(activity, String.valueOf(adman.getRequest().siteId), () -> { }, adman::skip);
        }
    }
}
