package com.fenvitor.player.library.utils;

/**
 * Boolean flags that may be unset.
 */
public final class BooleanUtil {
    private BooleanUtil() {
    }

    /**
     * The flag; false when unset.
     */
    public static boolean getBooleanValue(Boolean value) {
        // Null and false both give false, and null is never unboxed.
        return Boolean.TRUE.equals(value);
    }
}
