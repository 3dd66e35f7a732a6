/*
 * Tests the smart news views in a SingleScreenActivity under Robolectric, with the TestUtil.Api
 * rule providing the server. The tests cover the carousel preview and the articles group, and the
 * News screen with an All tab and one page per category. They also check the web view an article
 * opens and where SmartNewsManager places an undated article. setUp waits for the news content
 * view before each test. page measures the pager's pages until one shows a given number of rows.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.hold1.pagertabsindicator.PagerTabsIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmartNewsViewsTest {
    /**
     * Each asserted article URL is this page with a smart query naming the article.
     */
    private static final String ABOUT = "http://localhost:8089/v1/pages/about.html";

    @Rule
    public final TestUtil.Api api = new TestUtil.Api();
    private ActivityController<SingleScreenActivity> controller;
    private SingleScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(SingleScreenActivity.class).setup();
        activity = controller.get();
        await(() -> activity.findViewById(R.id.news_content) != null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Collects the title texts of all children in order; it serves both the RecyclerView rows and
     * the preview's content layout.
     */
    private static List<String> titles(ViewGroup items) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            titles.add(((TextView) items.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Polls until one of the pager's attached pages shows exactly the given number of rows, then
     * returns it. Each page is measured and laid out at 480 by 2000 pixels on every poll so that
     * it creates its rows. If more than one page matches, the last match is kept.
     */
    private static RecyclerView page(ViewPager pager, int articles) throws InterruptedException {
        RecyclerView[] found = new RecyclerView[1];
        await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView list = (RecyclerView) pager.getChildAt(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 2000);
                if (list.getChildCount() == articles) {
                    found[0] = list;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theListHasAnAllPageThenACategoryPageEachAndATapOpensTheArticle() throws Exception {
        View preview = TestUtil.carouselItem(activity, 2);
        preview.findViewById(R.id.header).performClick();
        assertEquals("News", activity.getTitle().toString());
        PagerTabsIndicator indicator = TestUtil.screen(activity).findViewById(R.id.indicator);
        // Three tabs: All first, then one per category; index 2 is Music, and index 1 is clicked
        // later as the Local page.
        await(() -> indicator.getTabCount() == 3);
        assertEquals("All", ((TextView) indicator.getTabAt(0)).getText().toString());
        assertEquals("Music", ((TextView) indicator.getTabAt(2)).getText().toString());

        ViewPager pager = (ViewPager) ((ViewGroup) TestUtil.screen(activity)).getChildAt(1);
        RecyclerView all = page(pager, 3);
        assertEquals(List.of("Town hall opens", "Album of the year", "Street festival photos"), titles(all));
        View row = all.getChildAt(0);
        assertEquals("The new town hall opens its doors.", ((TextView) row.findViewById(R.id.description)).getText().toString().trim());
        // The row image's width is 40% of the system screen width, truncated to an int; at 480
        // pixels that is 192.
        assertEquals((int) (Resources.getSystem().getDisplayMetrics().widthPixels * .4f), row.findViewById(R.id.image).getLayoutParams().width);
        // The Robolectric shadow tells which drawable resource the source icon was created from.
        assertEquals(R.drawable.rss_icon_small, shadowOf(((ImageView) row.findViewById(R.id.source_icon)).getDrawable()).getCreatedFromResId());
        all.getChildAt(1).performClick();
        assertEquals("Album of the year", activity.getTitle().toString());
        // Tapping the second row opens a web view screen titled with the article, which loads
        // ABOUT with smart=album.
        assertEquals(ABOUT + "?smart=album", shadowOf((android.webkit.WebView) TestUtil.screen(activity)).getLastLoadedUrl());

        // Back leaves the article screen before a tab is clicked.
        activity.onBackPressed();
        ((View) indicator.getTabAt(1).getParent()).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The Local page lists two of the three articles, in the same relative order as All.
        RecyclerView local = page(pager, 2);
        assertEquals(List.of("Town hall opens", "Street festival photos"), titles(local));
        local.getChildAt(0).performClick();
        // A Local row tap leaves the title set to the category name, unlike the All row, whose tap
        // set the article title.
        assertEquals("Local", activity.getTitle().toString());
    }

    @Test
    public void thePreviewShowsTheNewestAndOpensThoseWithALink() throws Exception {
        View preview = TestUtil.carouselItem(activity, 2);
        ViewGroup content = preview.findViewById(R.id.news_content);
        // The preview holds two articles, the two newest, whose titles are checked next.
        await(() -> content.getChildCount() == 2);
        assertEquals(List.of("Town hall opens", "Album of the year"), titles(content));
        content.getChildAt(0).performClick();
        assertEquals(ABOUT + "?smart=hall", shadowOf((android.webkit.WebView) TestUtil.screen(activity)).getLastLoadedUrl());
    }

    @Test
    public void theArticlesGroupFillsItsPreviewsAndOpensTheList() throws Exception {
        View group = TestUtil.carouselItem(activity, 3);
        TextView first = group.findViewById(R.id.linear).findViewById(R.id.title);
        // The group's first preview title fills in only once the articles arrive.
        await(() -> "Town hall opens".contentEquals(first.getText()));
        assertEquals("Town hall opens", first.getText().toString());
        group.findViewById(R.id.header).performClick();
        assertEquals("News", activity.getTitle().toString());
        // The class check shows that the header opened the tabbed News screen.
        assertEquals(PagerTabsIndicator.class, TestUtil.screen(activity).findViewById(R.id.indicator).getClass());
    }

    @Test
    public void anArticleWithoutADateSortsLast() throws Exception {
        // Replaces the radio1 smart-news response with an undated article listed first, followed
        // by a dated one.
        api.server.put("stations/radio1/smart-news", "[{\"id\": \"sn-undated\", \"categoryId\": \"local\", \"title\": \"Undated\"},"
                + " {\"id\": \"sn-hall\", \"categoryId\": \"local\", \"title\": \"Town hall opens\", \"date\": \"2026-12-11T10:00:00Z\"}]");
        AtomicReference<List<NewsArticle>> articles = new AtomicReference<>();
        SmartNewsManager.getInstance().subscribeToNews("radio1", articles::set);
        await(() -> articles.get() != null);
        // The dated article comes out first even though the undated one came first in the
        // response.
        assertEquals(List.of("Town hall opens", "Undated"), articles.get().stream().map(NewsArticle::getTitle).collect(Collectors.toList()));
    }
}
