/*
 * Stand-in for the Instreamatic Adman SDK with its voice module (not served), an ad service: an ad
 * that preloads, plays as a plain full-screen screen (AdScreen) over a bound view, and ends when closed.
 */
package com.instreamatic.adman.module;

import com.instreamatic.adman.Adman;

public interface IAdmanModule {
    void bind(Adman adman);
}
