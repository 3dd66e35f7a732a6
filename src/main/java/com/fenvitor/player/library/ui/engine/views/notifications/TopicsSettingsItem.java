/*
 * Settings row for one NotificationTopic, labelled with its name and checked as given when the row
 * was built.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;
import com.fenvitor.playerlibrary.model.NotificationTopic;

/**
 * The row of one of a station's notification topics.
 */
public class TopicsSettingsItem extends SettingsItem {
    private final NotificationTopic notificationTopic;
    /**
     * Fixed at construction; a new row is needed to show a different state.
     */
    private final boolean checked;

    public TopicsSettingsItem(NotificationTopic notificationTopic, boolean checked) {
        this.notificationTopic = notificationTopic;
        this.checked = checked;
    }

    public NotificationTopic getNotificationTopic() {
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
