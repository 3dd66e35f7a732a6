package com.fenvitor.player.library.ui.engine.views.utils;

/**
 * What the pager asks of the pages it shows.
 */
public class PagerView {
    /**
     * A page that may need room at its bottom, under what overlaps it.
     */
    public interface ExtraBottomView {
        /**
         * Asked of each page the pager shows; true for a page that needs the room.
         */
        boolean needExtraBottom();
    }
}
