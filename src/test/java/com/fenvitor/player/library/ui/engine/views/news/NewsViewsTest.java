/*
 * Robolectric tests of the news views, both in the first station's layout and as screens opened
 * directly. They cover the newest-articles preview, the tabbed list, the paged article view, the
 * articles group in a carousel, a source that answers twice, two RSS feeds merged, and an article
 * with no link. Opened articles are checked through the last URL loaded by the web view, which
 * carries the UTM query. open turns a UIObject into a component with UIComponentFactory and shows
 * it as a new screen.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.hold1.pagertabsindicator.PagerTabsIndicator;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewsViewsTest {
    /**
     * The query expected at the end of each article link opened in these tests, after the link's
     * own query.
     */
    private static final String UTM = "utm_source=demo&utm_medium=app";

    @Rule
    public final TestUtil.Api api = new TestUtil.Api();
    private ActivityController<SingleScreenActivity> controller;
    private SingleScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(SingleScreenActivity.class).setup();
        activity = controller.get();
        // news_content belongs to the preview inside the station layout, so its presence means the
        // layout has been built.
        await(() -> activity.findViewById(R.id.news_content) != null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Collects the title text of each direct child, in child order; each child must hold a
     * TextView with id title.
     */
    private static List<String> titles(ViewGroup items) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            View title = items.getChildAt(i).findViewById(R.id.title);
            titles.add(((TextView) title).getText().toString());
        }
        return titles;
    }

    /**
     * Joins the titles of every carousel page in order, each page being a group of items.
     */
    private static List<String> carouselTitles(ViewGroup carousel) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < carousel.getChildCount(); i++) {
            titles.addAll(titles((ViewGroup) carousel.getChildAt(i)));
        }
        return titles;
    }

    /**
     * Valid only while the current screen is a WebView; otherwise the cast throws.
     */
    private String openedUrl() {
        return shadowOf((android.webkit.WebView) TestUtil.screen(activity)).getLastLoadedUrl();
    }

    /**
     * The typename string selects the component class, and params and private params are passed on
     * as they are.
     */
    private void open(UIObject node) {
        activity.openScreen(UIComponentFactory.getUIComponent(node.getAttributeStringValue("typename", null),
                node.getParams(), node.getPrivateParams(), activity, null, activity.getSupportFragmentManager()));
    }

    @Test
    public void thePreviewShowsTheNewestArticlesOfAllSourcesAndOpensThemAndTheList() throws Exception {
        ViewGroup content = activity.findViewById(R.id.news_content);
        // The preview holds two entries, newest first, drawn from all of its sources.
        await(() -> content.getChildCount() == 2);
        assertEquals(List.of("We are live from the park", "Concert this weekend"), titles(content));
        // An article from the Twitter source shows the twitter_icon drawable.
        assertEquals(R.drawable.twitter_icon,
                shadowOf(((ImageView) content.getChildAt(0).findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        // The date is shown relative to now.
        assertTrue(((TextView) content.getChildAt(1).findViewById(R.id.date)).getText().toString().contains("ago"));

        content.getChildAt(1).performClick();
        assertEquals("http://localhost:8089/v1/pages/about.html?news=concert&" + UTM, openedUrl());
        // Back returns to the layout; the header belongs to the preview's parent, not to
        // news_content.
        activity.onBackPressed();
        ((View) content.getParent()).findViewById(R.id.header).performClick();
        assertEquals("News", activity.getTitle().toString());
        assertTrue(TestUtil.screen(activity).findViewById(R.id.indicator) instanceof PagerTabsIndicator);
    }

    @Test
    public void theListHasATabPerSourceAfterAllUnlessThereIsOneSource() throws Exception {
        ((View) activity.findViewById(R.id.news_content).getParent()).findViewById(R.id.header).performClick();
        PagerTabsIndicator indicator = TestUtil.screen(activity).findViewById(R.id.indicator);
        // Three tabs: All first, then one per source, the RSS source under its feed title and the
        // Twitter source under its type name.
        await(() -> indicator.getTabCount() == 3);
        assertEquals("All", ((TextView) indicator.getTabAt(0)).getText().toString());
        assertEquals("Radio One News", ((TextView) indicator.getTabAt(1)).getText().toString());
        assertEquals("TWITTER", ((TextView) indicator.getTabAt(2)).getText().toString());
        // The pager is the screen's second child.
        ViewPager pager = (ViewPager) ((ViewGroup) TestUtil.screen(activity)).getChildAt(1);
        await(() -> pager.getChildCount() > 0 && ((RecyclerView) pager.getChildAt(0)).getAdapter().getItemCount() == 5);
        RecyclerView all = (RecyclerView) pager.getChildAt(0);
        assertEquals(5, all.getAdapter().getItemCount());
        // measure(0, 0) passes unspecified specs; the layout call then places children so that
        // child 0 exists for the click.
        all.measure(0, 0);
        all.layout(0, 0, 480, 2000);
        all.getChildAt(0).performClick();
        assertEquals("http://localhost:8089/v1/pages/about.html?tweet=1&" + UTM, openedUrl());

        // A list with a single RSS source, built by createUIObject with the title Headlines.
        UIObject single = NewsList.createUIObject(null, List.of(new Source(Source.SourceType.RSS, "http://localhost:8089/v1/feeds/radio1.rss", null)), "Headlines");
        single.getParams().addAttribute(new UIAttribute("station_id", "radio1"));
        open(single);
        assertEquals("Headlines", activity.getTitle().toString());
        // With only one source the tab indicator is hidden.
        assertEquals(View.GONE, TestUtil.screen(activity).findViewById(R.id.indicator).getVisibility());
    }

    @Test
    public void theNewsViewPagesFromTheGivenArticleAndTitlesNonRssArticles() throws Exception {
        UIObject node = new UIObject(NewsView.TYPENAME, null);
        // The source is given as an object and the article by its id; the pager starts on that
        // article.
        node.getPrivateParams().addAttribute(new UIAttribute("source", new Source(Source.SourceType.TWITTER, "radioone", null)));
        node.getPrivateParams().addAttribute(new UIAttribute("article", "radioone-tweet-2"));
        open(node);
        ViewPager pager = (ViewPager) ((ViewGroup) TestUtil.screen(activity)).getChildAt(0);
        await(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        // The given tweet is at index 1, and for a non-RSS article the screen title follows the
        // article's title.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Playlist of the week", activity.getTitle().toString());

        await(() -> pager.findViewById(R.id.previous) != null);
        // Several pages may be attached at once, so the previous button is clicked only on the
        // page that shows the current article.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.title);
            if ("Playlist of the week".equals(title.getText().toString())) {
                pager.getChildAt(i).findViewById(R.id.previous).performClick();
            }
        }
        // Previous moves to index 0, and the screen title follows the new article.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("We are live from the park", activity.getTitle().toString());
    }

    @Test
    public void theArticlesGroupFillsItsPreviewsInDateOrderAndOpensTheList() throws Exception {
        ViewGroup group = activity.findViewById(R.id.linear);
        // Waits until an article has been placed in the group's first preview, then until the
        // carousel has both pages.
        await(() -> "Concert this weekend".contentEquals(((TextView) group.getChildAt(0).findViewById(R.id.title)).getText()));
        ViewGroup carousel = (ViewGroup) group.getChildAt(0);
        await(() -> carousel.getChildCount() == 2);
        // Articles fill the preview slots in date order across the carousel pages.
        assertEquals(List.of("We are live from the park", "Concert this weekend"), carouselTitles(carousel));

        ((View) group.getParent()).findViewById(R.id.header).performClick();
        assertEquals("News", activity.getTitle().toString());
    }

    @Test
    public void theArticlesGroupKeepsOneCopyOfArticlesDeliveredAgain() throws Exception {
        // Group built in code with one Twitter source and a carousel layout that shows one item at
        // a time and holds two article previews.
        UIObject node = new UIObject(NewsArticlesGroup.TYPENAME, null);
        node.getParams().addAttribute(new UIAttribute("station_id", "radio1"));
        node.getPrivateParams().addAttribute(new UIAttribute("sources", List.of(
                new UIObject(new UIAttribute("type", "TWITTER"), new UIAttribute("id", "radioone")))));
        node.getPrivateParams().addAttribute(new UIAttribute("layout", new UIObject(new UIAttribute("typename", "carousel"),
                new UIAttribute("private_params", new UIObject(new UIAttribute("visible_items", 1), new UIAttribute("content", List.of(
                        new UIObject(new UIAttribute("typename", "article_preview")), new UIObject(new UIAttribute("typename", "article_preview")))))))));
        NewsArticlesGroup group = (NewsArticlesGroup) UIComponentFactory.getUIComponent(node.getAttributeStringValue("typename", null),
                node.getParams(), node.getPrivateParams(), activity, null, activity.getSupportFragmentManager());
        activity.openScreen(group);
        // The carousel is the first child of the group's linear container.
        ViewGroup carousel = (ViewGroup) ((ViewGroup) TestUtil.screen(activity).findViewById(R.id.linear)).getChildAt(0);
        List<String> both = List.of("We are live from the park", "Playlist of the week");
        await(() -> carouselTitles(carousel).equals(both));

        // the source answers again
        group.registerNewsSource();
        // The request count confirms that the second fetch reached the server.
        await(() -> api.server.getRequests().stream().filter(r -> r.path.equals("/v1/news/twitter/radioone")).count() == 2);
        // There is no state change to await, so the main looper is idled repeatedly for about a
        // second to let the second delivery be handled.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // The same two titles remain, so nothing delivered a second time was added again.
        assertEquals(both, carouselTitles(carousel));
    }

    @Test
    public void aPreviewOfTwoFeedsKeepsTheArticlesOfBoth() throws Exception {
        // Serves a second RSS feed with a single item.
        api.server.put("feeds/traffic.rss", "<rss><channel><item><title>Traffic update</title>"
                + "<link>http://localhost:8089/v1/pages/about.html?news=traffic</link>"
                + "<pubDate>Fri, 11 Dec 2026 20:00:00 +0000</pubDate></item></channel></rss>");
        UIObject node = new UIObject(NewsPreview.TYPENAME, null);
        node.getParams().addAttribute(new UIAttribute("station_id", "radio1"));
        // max_entries caps the preview at two, and the expected pair holds the traffic item and an
        // item from the radio1 feed, so both feeds contribute.
        node.getPrivateParams().addAttribute(new UIAttribute("max_entries", 2));
        node.getPrivateParams().addAttribute(new UIAttribute("sources", List.of(
                new UIObject(new UIAttribute("type", "RSS"), new UIAttribute("id", "http://localhost:8089/v1/feeds/radio1.rss")),
                new UIObject(new UIAttribute("type", "RSS"), new UIAttribute("id", "http://localhost:8089/v1/feeds/traffic.rss")))));
        open(node);
        ViewGroup content = TestUtil.screen(activity).findViewById(R.id.news_content);
        await(() -> content.getChildCount() == 2 && titles(content).equals(List.of("Traffic update", "Concert this weekend")));
        assertEquals(List.of("Traffic update", "Concert this weekend"), titles(content));
    }

    @Test
    public void aGroupsArticleWithoutAWebsiteOpensNothing() throws Exception {
        // The Twitter response is replaced by one article that has no link.
        api.server.put("news/twitter/radioone", "[{\"id\": \"radioone-tweet-3\", \"title\": \"No link\", \"date\": \"2026-12-11T23:00:00Z\"}]");
        // Restarting the station rebuilds the layout from the new response.
        activity.startStation("radio1");
        await(() -> activity.findViewById(R.id.linear) != null
                && "No link".contentEquals(((TextView) activity.findViewById(R.id.linear).findViewById(R.id.title)).getText()));
        ((View) activity.findViewById(R.id.linear).findViewById(R.id.title).getParent().getParent()).performClick();
        // The click lands on the title's grandparent; the title still reading Radio One shows that
        // no screen was opened.
        assertEquals("Radio One", activity.getTitle().toString());
    }
}
