/*
 * Retrofit endpoints for press posts and categories. Lists are addressed by press source or by
 * category id, and single items by their own id.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.NewsPostCategory;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

public interface PressApi {
  /**
   * The source fills the path segment, so "x" requests press/x/posts.
   */
  @GET("press/{source}/posts")
  Observable<List<NewsPost>> getPosts(@Path("source") String pressSource);

  @GET("press/{source}/categories")
  Observable<List<NewsPostCategory>> getCategories(@Path("source") String pressSource);

  /**
   * Takes a category id rather than a source.
   */
  @GET("press/categories/{id}")
  Observable<NewsPostCategory> getCategory(@Path("id") String categoryId);

  @GET("press/categories/{id}/posts")
  Observable<List<NewsPost>> getCategoryPosts(@Path("id") String categoryId);

  @GET("press/posts/{id}")
  Observable<NewsPost> getPost(@Path("id") String id);
}
