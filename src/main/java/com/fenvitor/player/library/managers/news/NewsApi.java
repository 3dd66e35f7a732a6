package com.fenvitor.player.library.managers.news;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The news of the API: a station's sources and the articles of its Twitter and Facebook sources;
 * and an RSS feed, at its own url.
 */
interface NewsApi {
    @GET("stations/{id}/news-sources")
    Observable<ArrayList<Source>> getNewsSources(@Path("id") String stationId);

    /**
     * type is the source type's name in lower case, "twitter" or "facebook". It never takes "rss",
     * which goes through getFeed.
     */
    @GET("news/{type}/{id}")
    Observable<List<Article>> getArticles(@Path("type") String type, @Path("id") String sourceId);

    /**
     * For an RSS source the url is the feed's full url, its source id, and it replaces the base
     * url.
     */
    @GET
    Observable<ResponseBody> getFeed(@Url String url);
}
