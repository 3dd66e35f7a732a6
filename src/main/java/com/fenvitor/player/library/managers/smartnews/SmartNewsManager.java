/*
 * Fetches a station's smart news categories and articles through a Retrofit service, running
 * requests on the io scheduler and delivering results on the Android main thread. getCategories
 * returns an Observable for the caller to subscribe to, while subscribeToNews subscribes itself
 * and sorts the articles before handing them to the action. initialize() must run before
 * getInstance().
 */
package com.fenvitor.player.library.managers.smartnews;

import android.util.Log;

import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.playerlibrary.api.SmartNewsApi;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A station's smart news from the API: its categories and its articles, newest first, both
 * handed over on the main thread.
 */
public class SmartNewsManager {
    private static final String TAG = "SmartNewsManager";
    private static SmartNewsManager instance;

    private final SmartNewsApi smartNewsApi;

    private SmartNewsManager() {
        smartNewsApi = RetrofitUtils.getInstance().createService(SmartNewsApi.class);
    }

    public static void initialize() {
        if (instance == null) {
            instance = new SmartNewsManager();
        }
    }

    public static SmartNewsManager getInstance() {
        return instance;
    }

    /**
     * Nothing is requested until the caller subscribes.
     */
    public Observable<List<NewsCategory>> getCategories(String stationId) {
        return smartNewsApi.getCategories(stationId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Subscription subscribeToNews(String stationId, Action1<List<NewsArticle>> action) {
        return smartNewsApi.getArticles(stationId)
                .map(articles -> {
                    // newest first; an article without a date last
                    articles.sort(Comparator.comparing(NewsArticle::getDate, Comparator.nullsLast(Comparator.reverseOrder())));
                    // The list is sorted in place on the io thread and the same list is passed on.
                    return articles;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, error -> Log.w(TAG, "no smart news for " + stationId, error));
    }
}
