/*
 * A Retrofit endpoint that looks up a track's cover art, sending its metadata as the track query
 * parameter.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.ArtWorkInfo;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

public interface TracksApi {
  @GET("tracks/artwork")
  Observable<ArtWorkInfo> getArtWork(@Query("track") String trackMetadata);
}
