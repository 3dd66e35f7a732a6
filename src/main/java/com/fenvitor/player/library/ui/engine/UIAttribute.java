/*
 * Wraps one named layout value and converts it on demand. Each getter accepts a value of another
 * type by parsing its string form, and the numeric getters fall back to the caller's default when
 * parsing fails.
 */
package com.fenvitor.player.library.ui.engine;

import android.graphics.Color;

/**
 * A named value of a layout node: a string, number, boolean, UIObject or list of them.
 */
public class UIAttribute {
    private final String name;
    private final Object value;

    public UIAttribute(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public int getIntValue(int defaultValue) {
        if (value instanceof Number) {
            // Numbers are truncated: 2.9 gives 2.
            return ((Number) value).intValue();
        }
        try {
            // A decimal string such as "12.5", or a null value (read as "null"), fails to parse
            // and gives the default.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double getDoubleValue(double defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBooleanValue() {
        // Only a Boolean true or the string "true" in any case counts as true. null gives false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public String getStringValue(String defaultValue) {
        // The default applies only to a null value.
        return value != null ? value.toString() : defaultValue;
    }

    public String getStringValue() {
        return getStringValue(null);
    }

    /**
     * A colour written "#RRGGBB" or "#AARRGGBB".
     */
    public int getColorValue() {
        // Color.parseColor throws IllegalArgumentException for any other format.
        return Color.parseColor(getStringValue());
    }
}
