package com.fenvitor.player.library.utils;

import androidx.core.graphics.ColorUtils;

/**
 * Colours as the views choose between them.
 */
public final class ColorUtil {
    private ColorUtil() {
    }

    /**
     * Whether white text reads better on the colour than black.
     */
    public static boolean isColorDark(int color) {
        // Luminance runs from 0 for black to 1 for white; below half counts as dark.
        return ColorUtils.calculateLuminance(color) < 0.5;
    }
}
