package com.fenvitor.player.library.utils;

/**
 * String checks.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /**
     * True for null, empty or blank.
     */
    public static boolean isStringEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
