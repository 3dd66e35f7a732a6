package com.fenvitor.player.library.managers.directory;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A station the listener marked as a favourite, kept in Realm.
 */
public class FavouriteStation extends RealmObject {
    /**
     * The primary key keeps each station in the favourites at most once.
     */
    @PrimaryKey
    private String stationId;

    public String getStationId() { return stationId; }
    public void setStationId(String stationId) { this.stationId = stationId; }
}
