package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.ui.Bus;

import rx.Observable;

/**
 * Carries the settings rows tapped to the screens that act on them, by the row's class.
 */
public class SettingsEventBus extends Bus<SettingsItem> {
    private static final SettingsEventBus instance = new SettingsEventBus();

    public static SettingsEventBus getInstance() {
        return instance;
    }

    public <T extends SettingsItem> Observable<T> observeEvents(Class<T> type) {
        // Filters by runtime class, so a subscriber gets only rows of that type or its subclasses,
        // already cast.
        return observe().ofType(type);
    }
}
