/*
 * Shows smart news full screen as a ViewPager with one page per news category and an optional tab
 * strip. generateView inflates the layout, adds the pager in code and subscribes to the station's
 * categories. When the categories arrive it builds a SmartNewsListPagerAdapter and chooses whether
 * to show tabs. Article taps reach it as SmartNewsEntry events on SmartNewsListBus and open a
 * SmartNewsView. clean unsubscribes both subscriptions and releases the pager, adapter and click
 * action.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.NewsCategory;
import com.hold1.pagertabsindicator.PagerTabsIndicator;
import com.hold1.pagertabsindicator.adapters.ViewPagerTabsAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SmartNewsList extends UIComponent {
    public static final String TYPENAME = "smart_news_list";

    private PagerTabsIndicator indicator;
    private ViewPager viewPager;
    private SmartNewsListPagerAdapter adapter;
    private ViewPagerTabsAdapter viewPagerTabsAdapter;
    private Subscription subscription;
    private Subscription articleClickSubscription;
    private ArticleClickAction clickAction;
    /**
     * Width/height ratio written as "digits/digits". generateView may replace it from the
     * "image_aspect_ratio" attribute, and it is passed through the pager adapter, where
     * SmartNewsListAdapter parses it.
     */
    private String aspectRatio = "16/9";
    private boolean hideTabs;


    public SmartNewsList(
            AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject child, UIObject groupTemplate) {
        super(activity, parent, fragmentManager, child, groupTemplate);
        // hide tabs, default show tabs
        hideTabs = getUIAttributeBooleanValue("hide_tabs", false);
    }

    @Override
    protected View generateView() {
        log("generateView");

        aspectRatio = getUIAttributeStringValue("image_aspect_ratio", aspectRatio);

        View view = getLayoutInflater().inflate(R.layout.an_news_list, null);
        viewPager = new ViewPager(view.getContext());
        // A pager created in code has no id of its own, so one unique within the app is generated
        // for it.
        viewPager.setId(View.generateViewId());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ((LinearLayout) view).addView(viewPager, params);
        indicator = view.findViewById(R.id.indicator);
        // On the first call the adapter field is still null; the real adapter is attached once the
        // categories arrive.
        viewPager.setAdapter(adapter);

        // The tabs adapter is built here but is only attached to the indicator when at least two
        // pages exist and tabs are not hidden.
        viewPagerTabsAdapter = new ViewPagerTabsAdapter(viewPager);

        setupIndicator();
        setupClickListener();

        AnalyticsManager.getInstance().trackScreenView(
                StationManager.getInstance().getStation(getStationId()),
                AnalyticsManager.ScreenName.smart_news_list);

        subscription = SmartNewsManager.getInstance().getCategories(getStationId())
                .subscribe(new Action1<List<NewsCategory>>() {
                    @Override
                    public void call(List<NewsCategory> categories) {
                        if (categories != null) {
                            log("get categories", categories.size());
                        }

                        // With two or more categories, a null entry is put at index 0 as the "All
                        // articles" page, so [Sports, Local] becomes three pages. The get(0) check
                        // stops a list that already starts with null from getting a second one.
                        if (categories.size() > 1 && categories.get(0) != null) {
                            // insert "All articles" tab
                            categories.add(0, null);
                        }

                        adapter = new SmartNewsListPagerAdapter(getFragmentManager(), SmartNewsList.this, categories, aspectRatio);
                        viewPager.setAdapter(adapter);
                        // One page (a single category) or the "hide_tabs" attribute hides the
                        // strip entirely; otherwise tab taps drive the pager.
                        if (adapter.getCount() < 2 || hideTabs) {
                            // if we have only one category, don't even bother
                            log("no indicator");
                            indicator.setVisibility(View.GONE);
                        } else {
                            indicator.setAdapter(viewPagerTabsAdapter);
                            indicator.setOnItemSelectedListener(position -> {
                                // The second argument makes the pager scroll smoothly to the
                                // chosen page.
                                viewPager.setCurrentItem(position, true);
                            });
                        }
                    }
                }, e -> {
                    e.printStackTrace();
                });

        return view;
    }

    @Override
    protected void onViewCreated() {
    }

    /**
     * A single "text_color" attribute sets the indicator's text, indicator, divider and indicator
     * background colors; without it the indicator keeps its own colors.
     */
    private void setupIndicator() {
        UIAttribute attr = getUIAttribute("text_color");
        if (attr != null) {
            int color = attr.getColorValue();
            indicator.setTextColor(color);
            indicator.setIndicatorColor(color);
            indicator.setDividerColor(color);
            indicator.setIndicatorBgColor(color);
        }
    }

    private void setupClickListener() {
        // The action is kept in a field so clean can clear its reference as well as end the
        // subscription.
        clickAction = new ArticleClickAction(this);
        articleClickSubscription = SmartNewsListBus.getInstance().observe().subscribe(
                clickAction, e -> {
                    e.printStackTrace();
                });
    }

    /**
     * Receives article taps from the bus through a weak reference, so the bus subscription does
     * not keep the list alive. Events that arrive after the list is collected or cleaned are
     * ignored.
     */
    private static class ArticleClickAction implements Action1<SmartNewsEntry> {
        private WeakReference<SmartNewsList> newsListWeakReference;

        ArticleClickAction(SmartNewsList newsList) {
            newsListWeakReference = new WeakReference<>(newsList);
        }

        @Override
        public void call(SmartNewsEntry entry) {
            SmartNewsList newsList = newsListWeakReference.get();
            if (newsList == null) {
                return;
            }

            // The entry carries both the tapped article and the category of the page it came from.
            newsList.openView(SmartNewsView.createUIObject(newsList, entry.getArticle(),
                    entry.getCategory()));
        }

        public void clean() {
            newsListWeakReference.clear();
        }
    }

    @Override
    public void clean() {
        super.clean();

        // Click events are stopped first, so no new view can be opened while the rest is torn
        // down.
        if (articleClickSubscription != null) {
            articleClickSubscription.unsubscribe();
            articleClickSubscription = null;
        }

        if (clickAction != null) {
            clickAction.clean();
            clickAction = null;
        }

        if (indicator != null) {
            indicator = null;
        }

        if (viewPager != null) {
            // The pager is detached from the adapter before the adapter is cleaned, so the pager
            // no longer uses it.
            viewPager.setAdapter(null);
            viewPager = null;
        }

        if (adapter != null) {
            adapter.clean();
            adapter = null;
        }

        // Ending the categories subscription stops any later delivery from building a new adapter.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public String getTitle() {
        // The "title" attribute wins; otherwise the localized default news title is used.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
