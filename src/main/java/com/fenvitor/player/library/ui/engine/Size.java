package com.fenvitor.player.library.ui.engine;

import android.util.DisplayMetrics;

/**
 * A component's width or height: "80" is dp, "99%" a share of what its parent gives, unset leaves
 * the view's own; a value in pixels set by the code wins.
 */
public class Size {
    private final String spec;
    private Integer pixels;

    public Size(String spec) {
        this.spec = spec;
    }

    public void setValue(int pixels) {
        this.pixels = pixels;
    }

    /**
     * The size in pixels out of the parent's, or -1 when unset.
     */
    int toPixels(DisplayMetrics metrics, int parentPixels) {
        // A value set by setValue always wins, including 0; only an unset size gives -1.
        if (pixels != null) {
            return pixels;
        }
        if (spec == null) {
            return -1;
        }
        if (spec.endsWith("%")) {
            // Rounded toward zero: "50%" of 1081 pixels gives 540.
            return (int) (parentPixels * Double.parseDouble(spec.substring(0, spec.length() - 1)) / 100);
        }
        // "80" at density 2.75 gives 220 pixels. A spec that is neither a number nor a percentage
        // throws NumberFormatException.
        return Math.round(Float.parseFloat(spec) * metrics.density);
    }
}
