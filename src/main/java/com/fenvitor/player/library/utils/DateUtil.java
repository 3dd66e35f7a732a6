package com.fenvitor.player.library.utils;

import com.fenvitor.player.library.ui.utils.TimeUtil;

/**
 * Dates and durations as the player shows them.
 */
public final class DateUtil {
    private DateUtil() {
    }

    /**
     * A count of seconds as the player's times show it.
     */
    public static String secondsToString(long seconds) {
        return TimeUtil.formatTime(seconds);
    }
}
