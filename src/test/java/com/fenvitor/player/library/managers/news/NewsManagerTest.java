/*
 * Checks that NewsManager still delivers a list, an empty one, when an RSS feed on the test server
 * cannot be parsed or does not exist.
 */
package com.fenvitor.player.library.managers.news;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertTrue;

import com.fenvitor.player.library.TestUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsManagerTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();

    /**
     * Subscribes to one RSS source under /v1/feeds and waits for the first delivery, which it
     * returns; the wait ends only once a non-null list has arrived.
     */
    private static List<Article> articlesOf(String feed) throws InterruptedException {
        AtomicReference<List<Article>> articles = new AtomicReference<>();
        NewsManager.getInstance().subscribe(new Source(Source.SourceType.RSS, "http://localhost:8089/v1/feeds/" + feed, null), articles::set);
        await(() -> articles.get() != null);
        return articles.get();
    }

    @Test
    public void aBrokenOrMissingFeedGivesNoArticles() throws Exception {
        TestUtil.initializeOrFail();
        assertTrue(articlesOf("broken.rss").isEmpty());
        assertTrue(articlesOf("missing.rss").isEmpty());
    }
}
