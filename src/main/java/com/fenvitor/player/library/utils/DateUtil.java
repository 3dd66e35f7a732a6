package com.fenvitor.player.library.utils;

import java.util.Locale;

/**
 * Dates and durations as the player shows them.
 */
public final class DateUtil {
    private DateUtil() {
    }

    /**
     * A count of seconds as minutes and seconds, "m:ss" (hours add "h:mm:ss").
     */
    public static String secondsToString(long seconds) {
        long hours = seconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
