/*
 * Full-screen list of news articles, paged by source, with tabs. The constructor starts reading
 * sources. showViewPager builds the adapter and the tabs only when both the sources and the view
 * exist, so it is called from the reader listener and from onViewCreated, and whichever happens
 * last does the work. generateView builds the layout, styles the tab indicator, listens on
 * NewsListBus for article clicks that open a WebView, and records a screen view. createUIObject
 * builds the UIObject that opens this screen for a given set of sources and a title.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.hold1.pagertabsindicator.PagerTabsIndicator;
import com.hold1.pagertabsindicator.adapters.ViewPagerTabsAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class NewsList extends UIComponent {
    public static final String TYPENAME = "news_list";

    /**
     * May fire before the view exists. In that case showViewPager returns early and onViewCreated
     * builds the pager later.
     */
    private SourceReader.SourceReaderListener sourceReaderListener = sources -> {
        log("onSourcesRead", "size="+sources.size());
        NewsList.this.sources = sources;
        showViewPager();
    };

    private ViewPager viewPager;
    private NewsListPagerAdapter adapter;
    private PagerTabsIndicator indicator;
    private Subscription articleClickSubscription;

    private ArrayList<Source> sources;

    private boolean hideTabs;

    public NewsList(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject attributes, UIObject settings) {
        super(activity, parent, fragmentManager, attributes, settings);

        // The station_id and sources attributes decide which sources the reader fetches; results
        // arrive through sourceReaderListener.
        new SourceReader(getUIAttribute("station_id").getStringValue(), getUIAttribute("sources"), sourceReaderListener);
        hideTabs = getUIAttributeBooleanValue("hide_tabs", false);
    }

    @Override
    protected View generateView() {
        log("generateView");
        View rootView = getLayoutInflater().inflate(R.layout.an_news_list, null);

        // The ViewPager is created in code and given a generated id, because a fragment pager
        // adapter places its fragments into a container by id.
        viewPager = new ViewPager(rootView.getContext());
        viewPager.setId(View.generateViewId());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((LinearLayout)rootView).addView(viewPager, layoutParams);

        indicator = (PagerTabsIndicator) rootView.findViewById(R.id.indicator);

        // adapter may still be null here; showViewPager replaces it once the sources are known.
        viewPager.setAdapter(adapter);

        setupIndicator();
        setupClickListener();

        AnalyticsManager.getInstance().trackScreenView(StationManager.getInstance().getStation(getStationId()), AnalyticsManager.ScreenName.news_list);

        return rootView;
    }

    private void showViewPager(){
        // Both inputs are needed, the sources for the adapter and the view for the pager and the
        // indicator.
        if ((sources == null) || (view == null)){
            return;
        }

        // A fresh adapter is built each time so that its pages match the current sources.
        adapter = new NewsListPagerAdapter(getFragmentManager(), this);
        viewPager.setAdapter(adapter);

        ViewPagerTabsAdapter viewPagerTabsAdapter = new ViewPagerTabsAdapter(viewPager);
        viewPagerTabsAdapter.setTabViewProvider(adapter);
        indicator.setAdapter(viewPagerTabsAdapter);
        // Selecting a tab scrolls the pager to that page with animation.
        indicator.setOnItemSelectedListener(i -> viewPager.setCurrentItem(i, true));

        // With a single source the adapter has only one page, so the tabs are hidden; hide_tabs
        // hides them for any count.
        if ((hideTabs)||(sources.size()<=1)) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    private void setupIndicator(){
        UIAttribute colorAttribute = getUIAttribute("text_color");
        if (colorAttribute !=null){
            // One configured color is applied to the tab text, indicator, divider and indicator
            // background.
            int color = colorAttribute.getColorValue();
            indicator.setTextColor(color);
            indicator.setIndicatorColor(color);
            indicator.setDividerColor(color);
            indicator.setIndicatorBgColor(color);
        }
    }

    private void setupClickListener(){
        // Errors on the bus are only printed. The subscription is kept so clean can stop click
        // handling.
        articleClickSubscription = NewsListBus.getInstance().observe().subscribe(new ArticleClickAction(this), new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * A static class holding a weak reference, so the bus subscription does not keep a cleaned-up
     * NewsList reachable; clicks arriving after it is collected are ignored.
     */
    private static class ArticleClickAction implements Action1<Article> {
        private WeakReference<NewsList> newsListWeakReference;

        public ArticleClickAction(NewsList newsList){
            newsListWeakReference = new WeakReference<>(newsList);
        }

        @Override
        public void call(Article article) {
            NewsList newsList = newsListWeakReference.get();
            if (newsList==null) return;

            if (article.getWebsite() != null) {
                // Articles without a website are ignored. Otherwise the URL is passed through
                // AnalyticsManager.appendToUrl and opened in a WebView.
                newsList.openView(WebView.createUIObject(newsList, AnalyticsManager.getInstance().appendToUrl(article.getWebsite())));
            }
        }
    }

    @Override
    public void clean() {
        super.clean();

        if (articleClickSubscription != null) {
            articleClickSubscription.unsubscribe();
            articleClickSubscription = null;
        }

        if (indicator!=null){
            indicator = null;
        }

        if (viewPager != null) {
            // The adapter is detached before the pager reference is dropped.
            viewPager.setAdapter(null);
            viewPager = null;
        }

        if (adapter!=null){
            adapter = null;
        }

        sourceReaderListener = null;
    }

    public ArrayList<Source> getSources() {
        return sources;
    }

    @Override
    public String getTitle() {
        // The title attribute wins; otherwise the localized news title is used.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    protected void onViewCreated() {
        showViewPager();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Sources are added as a "sources" list of type/id entries only when the collection is
     * non-empty. The title goes into the private params only when it is non-null. For example, two
     * sources give two entries and a null title adds nothing.
     */
    public static UIObject createUIObject(UIComponent onParent, Collection<Source> sources, String title) {
        UIObject result = new UIObject(NewsList.TYPENAME, onParent);

        List<UIObject> sourcesUI;

        if ((sources != null) && (sources.size() > 0)) {
            sourcesUI = new ArrayList<>();

            for (Source source : sources) {
                // Stores the enum name of the type, so each source must have a non-null type.
                UIObject sourceUI = new UIObject(new UIAttribute("type", source.getType().name()),
                        new UIAttribute("id", source.getId()));
                sourcesUI.add(sourceUI);
            }

            result.getParams().addAttribute(new UIAttribute("sources", sourcesUI));
        }

        if (title!=null){
            result.getPrivateParams().addAttribute(new UIAttribute("title", title));
        }

        return result;
    }
}
