/*
 * A Retrofit interface whose one call fetches an application by id as an RxJava Observable.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.Application;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

public interface ApplicationsApi {
  @GET("applications/{id}")
  Observable<Application> getApplication(@Path("id") String id);
}
