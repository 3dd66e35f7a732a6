/*
 * Keeps favourite station ids as FavouriteStation rows in the default Realm, keyed by station id.
 * isFavourite looks for a row, and changeFavouriteStatus flips it within one transaction.
 */
package com.fenvitor.player.library.managers.directory;

import io.realm.Realm;

/**
 * The listener's favourite stations, kept in Realm.
 */
public class RealmStationManager {
    private static final RealmStationManager instance = new RealmStationManager();

    public static RealmStationManager getInstance() {
        return instance;
    }

    public boolean isFavourite(String stationId) {
        return Realm.getDefaultInstance().where(FavouriteStation.class).equalTo("stationId", stationId).findFirst() != null;
    }

    /**
     * Marks the station a favourite, or no longer one.
     */
    public void changeFavouriteStatus(String stationId) {
        // The lookup and the change share one transaction, so the check and the write act on the
        // same state. An existing row is deleted and a missing one inserted, so two calls leave
        // the status where it started.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            FavouriteStation favourite = realm.where(FavouriteStation.class).equalTo("stationId", stationId).findFirst();
            if (favourite != null) {
                favourite.deleteFromRealm();
            } else {
                favourite = new FavouriteStation();
                favourite.setStationId(stationId);
                realm.insertOrUpdate(favourite);
            }
        });
    }
}
