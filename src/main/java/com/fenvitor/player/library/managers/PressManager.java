/*
 * Wraps PressApi, built once through RetrofitUtils. Every request runs on the io scheduler and
 * delivers its result on the main thread, so callers can update views directly. initialize must
 * run before getInstance returns a value.
 */
package com.fenvitor.player.library.managers;

import com.fenvitor.playerlibrary.api.PressApi;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.NewsPostCategory;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A press source's posts and categories from the API, handed over on the main thread.
 */
public class PressManager {
    private static PressManager instance;

    private final PressApi pressApi;

    private PressManager() {
        pressApi = RetrofitUtils.getInstance().createService(PressApi.class);
    }

    public static void initialize() {
        if (instance == null) {
            instance = new PressManager();
        }
    }

    public static PressManager getInstance() {
        return instance;
    }

    /**
     * Subscribes on io and observes on the main thread. All public requests here pass through this
     * helper.
     */
    private static <T> Observable<T> onMain(Observable<T> request) {
        return request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The source's posts, or only the category's when one is given.
     */
    public Observable<List<NewsPost>> getNewsPosts(String pressSource, String category) {
        // When a category is given, pressSource is ignored. For example, ("source", null) fetches
        // all posts of "source", while ("source", "7") fetches only the posts of category "7".
        return category == null ? onMain(pressApi.getPosts(pressSource)) : getPostsByCategory(category);
    }

    public Observable<NewsPostCategory> getNewsCategoryObservable(String categoryId) {
        return onMain(pressApi.getCategory(categoryId));
    }

    public Observable<NewsPost> getNewsPostById(String id) {
        return onMain(pressApi.getPost(id));
    }

    public Observable<List<NewsPost>> getPostsByCategory(String categoryId) {
        return onMain(pressApi.getCategoryPosts(categoryId));
    }

    public Observable<List<NewsPostCategory>> getNewsCategories(String newsSource) {
        return onMain(pressApi.getCategories(newsSource));
    }
}
