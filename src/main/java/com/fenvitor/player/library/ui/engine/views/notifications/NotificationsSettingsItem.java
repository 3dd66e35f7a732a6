/*
 * Settings row for one station's notifications. Its label is the station's name from
 * StationManager, and its check comes from the setting's enabled flag.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.playerlibrary.model.NotificationByStation;

/**
 * The row that turns a station's notifications on and off.
 */
public class NotificationsSettingsItem extends SettingsItem {
    private final NotificationByStation notificationByStation;

    public NotificationsSettingsItem(NotificationByStation notificationByStation) {
        this.notificationByStation = notificationByStation;
    }

    public NotificationByStation getNotificationByStation() {
        return notificationByStation;
    }

    @Override
    public String getPrimaryText() {
        // The station is looked up by id each time the text is asked for.
        return StationManager.getInstance().getStation(notificationByStation.getStationId()).getName();
    }

    @Override
    public Boolean isChecked() {
        // BooleanUtil turns the setting's enabled value into the Boolean the row needs.
        return BooleanUtil.getBooleanValue(notificationByStation.getEnabled());
    }
}
