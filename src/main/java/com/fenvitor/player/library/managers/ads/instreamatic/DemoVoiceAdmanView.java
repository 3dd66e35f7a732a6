package com.fenvitor.player.library.managers.ads.instreamatic;

import android.app.Activity;

import com.instreamatic.adman.view.AdmanView;

/**
 * The on-screen part of a voice ad: the Adman view shown over the activity while the ad plays.
 */
public class DemoVoiceAdmanView extends AdmanView {
    /**
     * Takes the activity that the voice ad's view is shown over.
     */
    public DemoVoiceAdmanView(Activity activity) {
        super(activity);
    }
}
