package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.ui.Bus;

/**
 * Carries an article whose website is to open to the news view.
 */
public class NewsViewBus extends Bus<Article> {
    /**
     * One shared bus instance for everyone who posts or listens.
     */
    private static final NewsViewBus instance = new NewsViewBus();

    public static NewsViewBus getInstance() {
        return instance;
    }
}
