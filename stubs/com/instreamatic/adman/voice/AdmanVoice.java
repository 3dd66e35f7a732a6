/*
 * Stand-in for the Instreamatic Adman SDK with its voice module (not served), an ad service: an ad
 * that preloads, plays as a plain full-screen screen (AdScreen) over a bound view, and ends when closed.
 */
package com.instreamatic.adman.voice;

import android.content.Context;

import com.instreamatic.adman.Adman;
import com.instreamatic.adman.module.IAdmanModule;

/** The voice module: no speech recognition can be had here, so it hears no answer. */
public class AdmanVoice implements IAdmanModule {
    public AdmanVoice(Context context) {
    }

    @Override
    public void bind(Adman adman) {
    }
}
