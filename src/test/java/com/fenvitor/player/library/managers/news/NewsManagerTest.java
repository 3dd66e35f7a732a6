package com.fenvitor.player.library.managers.news;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvitor.player.library.TestUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsManagerTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();

    private static List<Article> articlesOf(String feed) throws InterruptedException {
        AtomicReference<List<Article>> articles = new AtomicReference<>();
        NewsManager.getInstance().subscribe(new Source(Source.SourceType.RSS, "http://localhost:8089/v1/feeds/" + feed, null), articles::set);
        await(() -> articles.get() != null);
        return articles.get();
    }

    @Test
    public void anRssFeedGivesItsItemsNewestFirstWithLinkDateAndImage() throws Exception {
        TestUtil.initializeOrFail();
        List<Article> articles = articlesOf("radio1.rss");

        assertEquals(3, articles.size());
        Article concert = articles.get(0);
        assertEquals("Concert this weekend", concert.getArticleTitle());
        assertEquals("http://localhost:8089/v1/pages/about.html?news=concert", concert.getWebsite());
        assertEquals("http://localhost:8089/v1/images/second-song.png", concert.getArticleImage());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm Z", Locale.US);
        assertEquals(format.parse("2026-12-10 18:30 +0000"), concert.getDate());
        Article host = articles.get(1);
        assertEquals("The morning show has a new host.", host.getArticleText());
        assertEquals("http://localhost:8089/v1/images/first-song.png", host.getArticleImage());
        Article frequency = articles.get(2);
        assertEquals("http://localhost:8089/v1/pages/about.html?news=frequency", frequency.getId());
        assertNull(frequency.getArticleImage());
        assertEquals(Source.SourceType.RSS, frequency.getSource().getType());
    }

    @Test
    public void aBrokenOrMissingFeedGivesNoArticles() throws Exception {
        TestUtil.initializeOrFail();
        assertTrue(articlesOf("broken.rss").isEmpty());
        assertTrue(articlesOf("missing.rss").isEmpty());
    }
}
