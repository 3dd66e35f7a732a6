package com.fenvitor.player.library.ui.engine.views.smartnews;

import com.fenvitor.player.library.ui.Bus;

/**
 * Carries the article tapped in a smart news page to the list that opens it.
 */
public class SmartNewsListBus extends Bus<SmartNewsEntry> {
    /**
     * One shared instance, so the pages and the list meet on the same bus.
     */
    private static final SmartNewsListBus instance = new SmartNewsListBus();

    public static SmartNewsListBus getInstance() {
        return instance;
    }
}
