/*
 * Tests the press views in a SingleScreenActivity under Robolectric, with the TestUtil.Api rule
 * providing the server. setUp builds the activity and waits for the news content view, and
 * tearDown ends it. One test opens the Events category from its carousel group and checks the list
 * rows, the layout request and the row heights. The other opens an article screen directly, with
 * an ad page inserted into its pager, and checks that the pager lands on the right post.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PressViewsTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();
    private ActivityController<SingleScreenActivity> controller;
    private SingleScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(SingleScreenActivity.class).setup();
        activity = controller.get();
        // Screens fill in after the activity is set up, so each test starts only once a news
        // content view exists.
        await(() -> activity.findViewById(R.id.news_content) != null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Both the group's previews and the category rows carry their title in a TextView with id
     * title.
     */
    private static String title(View item) {
        return ((TextView) item.findViewById(R.id.title)).getText().toString();
    }

    private View openCategory() throws InterruptedException {
        // The previews sit in the first child of this carousel item's linear layout.
        View group = TestUtil.carouselItem(activity, 4);
        ViewGroup previews = (ViewGroup) ((ViewGroup) group.findViewById(R.id.linear)).getChildAt(0);
        // Waits for two previews with the second title filled, since the previews are bound after
        // their data arrives.
        await(() -> previews.getChildCount() == 2 && title(previews.getChildAt(1)).length() > 0);
        assertEquals("Summer festival line-up", title(previews.getChildAt(0)));
        assertEquals("Charity concert", title(previews.getChildAt(1)));
        // The header click opens the category screen, which is known to be open once the activity
        // title reads Events.
        group.findViewById(R.id.header).performClick();
        await(() -> "Events".equals(String.valueOf(activity.getTitle())));
        return TestUtil.screen(activity);
    }

    @Test
    public void theGroupOpensItsCategoryWhichRepeatsItsRowLayoutsForThePosts() throws Exception {
        RecyclerView list = openCategory().findViewById(R.id.list);
        // The category screen asks the server for the press_category_view layout, which shows up
        // as a request whose body names it.
        assertTrue(api.server.getRequests().stream().anyMatch(r -> r.body != null && r.body.contains("press_category_view")));
        // the title, the tall first row once, then the plain row for each other post
        await(() -> list.getAdapter().getItemCount() == 5);
        // Measures and lays out the list by hand at 480 by 3000 pixels, so the RecyclerView
        // creates the child rows that getChildAt then reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        assertEquals("Events", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("Summer festival line-up", title(list.getChildAt(1)));
        assertEquals("New year's eve party", title(list.getChildAt(4)));
        float density = activity.getResources().getDisplayMetrics().density;
        // The first post row's first child is fixed at 160 dp, converted to pixels by the density
        // and rounded; at density 1.5 that is 240.
        assertEquals(Math.round(160 * density), ((ViewGroup) list.getChildAt(1)).getChildAt(0).getLayoutParams().height);
        // A negative height is a MATCH_PARENT or WRAP_CONTENT constant, so the plain rows do not
        // get the tall row's fixed height.
        assertTrue(((ViewGroup) list.getChildAt(2)).getChildAt(0).getLayoutParams().height < 0);
    }

    @Test
    public void theArticleOpensOnItsPostAmongTheCategorysWithAnAdPage() throws Exception {
        // Builds the article node for post p3 and places an ad unit at position 2 through its
        // private params, before the component is created by typename.
        UIObject node = PressArticleView.createUIObject(null, "p3");
        node.getPrivateParams().addAttribute(new UIAttribute("ad_units", List.of("press_between")));
        node.getPrivateParams().addAttribute(new UIAttribute("ad_positions", List.of("2")));
        activity.openScreen(UIComponentFactory.getUIComponent(PressArticleView.TYPENAME, node.getParams(), node.getPrivateParams(),
                activity, null, activity.getSupportFragmentManager()));
        ViewPager pager = (ViewPager) ((ViewGroup) TestUtil.screen(activity)).getChildAt(0);
        await(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        PressArticleViewPagerAdapter adapter = (PressArticleViewPagerAdapter) pager.getAdapter();
        // Five pages with the ad fragment at index 2, and the pager opens at index 3, one past the
        // ad.
        assertEquals(5, adapter.getCount());
        assertEquals(3, pager.getCurrentItem());
        assertTrue(adapter.getItem(2) instanceof PressArticleViewPagerAdapter.AdFragment);
        // Scans only the pager's attached page views, since ViewPager keeps just the current page
        // and its neighbours as children.
        BooleanSupplier postShown = () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View title = pager.getChildAt(i).findViewById(R.id.title);
                if (title != null && "Open studio day".contentEquals(((TextView) title).getText())) {
                    return true;
                }
            }
            return false;
        };
        await(postShown);
        assertTrue(postShown.getAsBoolean());
    }
}
