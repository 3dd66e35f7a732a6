/*
 * Looks up a station through StationManager and returns its call-to-listen phone number.
 */
package com.fenvitor.player.library.managers.entry;

import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Station;

/**
 * Call-to-listen: the phone number a station's listeners call to listen.
 */
public class CTLManager {
    private static final CTLManager instance = new CTLManager();

    public static CTLManager getInstance() {
        return instance;
    }

    public String getPhone(String stationId) {
        Station station = StationManager.getInstance().getStation(stationId);
        // An unknown station id gives null instead of throwing.
        return station != null ? station.getCtlPhone() : null;
    }
}
