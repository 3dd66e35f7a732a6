package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.ui.Bus;

/**
 * Carries the article clicked in a news list page to the list that opens it.
 */
public class NewsListBus extends Bus<Article> {
    /**
     * One shared bus; every list page posts here.
     */
    private static final NewsListBus instance = new NewsListBus();

    public static NewsListBus getInstance() {
        return instance;
    }
}
