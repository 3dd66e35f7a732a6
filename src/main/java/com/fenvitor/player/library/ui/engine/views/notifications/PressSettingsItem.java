/*
 * Settings row for a PressTopic, labelled with the topic's name and checked as given when the row
 * was built.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;

/**
 * The row of a press category's push topic.
 */
public class PressSettingsItem extends SettingsItem {
    private final PressTopic notificationTopic;
    /**
     * Fixed at construction, so a later change to the topic's active flag does not change this
     * row.
     */
    private final boolean checked;

    public PressSettingsItem(PressTopic notificationTopic, boolean checked) {
        this.notificationTopic = notificationTopic;
        this.checked = checked;
    }

    public PressTopic getNotificationTopic() {
        return notificationTopic;
    }

    @Override
    public String getPrimaryText() {
        return notificationTopic.getName();
    }

    @Override
    public Boolean isChecked() {
        return checked;
    }
}
