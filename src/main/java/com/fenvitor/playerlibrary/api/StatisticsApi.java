/*
 * Retrofit endpoints that post a statistics event or a content rating as the request body. Replies
 * come back as a raw ResponseBody.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.ContentRatingEvent;
import com.fenvitor.playerlibrary.model.Event;

import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

public interface StatisticsApi {
  @POST("statistics/events")
  Observable<ResponseBody> createEvent(@Body Event event);

  @POST("statistics/content-ratings")
  Observable<ResponseBody> createContentRatingEvent(@Body ContentRatingEvent event);
}
