/*
 * Retrofit endpoints for a station's smart news, fetching its categories and its articles, both
 * keyed by station id and returned as Observables.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

public interface SmartNewsApi {
  @GET("stations/{id}/smart-news/categories")
  Observable<List<NewsCategory>> getCategories(@Path("id") String stationId);

  @GET("stations/{id}/smart-news")
  Observable<List<NewsArticle>> getArticles(@Path("id") String stationId);
}
