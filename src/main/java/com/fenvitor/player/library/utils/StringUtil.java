package com.fenvitor.player.library.utils;

import android.util.Patterns;

import java.util.regex.Matcher;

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
        // Whitespace-only text counts as empty too.
        return text == null || text.trim().isEmpty();
    }

    /**
     * The first web address in the text; null for none.
     */
    public static String getUrl(String text) {
        // text must not be null: Pattern.matcher throws on null.
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }
}
