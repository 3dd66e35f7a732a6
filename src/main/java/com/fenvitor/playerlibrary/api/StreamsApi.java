/*
 * A Retrofit endpoint that fetches the token of a stream, addressed by the stream's id.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.StreamToken;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

public interface StreamsApi {
  @GET("streams/{id}/token")
  Observable<StreamToken> getStreamToken(@Path("id") String id);
}
