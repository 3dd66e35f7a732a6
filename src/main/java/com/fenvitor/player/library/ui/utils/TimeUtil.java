package com.fenvitor.player.library.ui.utils;

import java.util.Locale;

/**
 * Play times as the player shows them.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from an hour on.
     */
    public static String formatTime(long seconds) {
        // 3725 gives "1:02:05" and 125 gives "02:05"; under an hour minutes run up to 59, as in
        // "59:59".
        long hours = seconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
