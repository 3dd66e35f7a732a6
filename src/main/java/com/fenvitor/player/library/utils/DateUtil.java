package com.fenvitor.player.library.utils;

import android.text.format.DateUtils;

import com.fenvitor.player.library.ui.utils.TimeUtil;

import java.util.Date;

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
        // Same format as the player's play times.
        return TimeUtil.formatTime(seconds);
    }

    /**
     * How long ago the date was, as "5 minutes ago"; empty for no date.
     */
    public static CharSequence getTimeAgo(Date date) {
        // Measured at minute resolution, so no span is given in seconds; a date ahead of now reads
        // as "in 5 minutes".
        return date == null ? "" : DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }
}
