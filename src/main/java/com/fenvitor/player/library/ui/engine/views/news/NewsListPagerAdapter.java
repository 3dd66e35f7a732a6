/*
 * Pager adapter for NewsList that turns its sources into pages. The first page shows all sources
 * together, followed by one page per source when there is more than one. Each page is a
 * NewsListFragment. The same titles label both the pages and the tab views.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.hold1.pagertabsindicator.TabViewProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsListPagerAdapter extends FragmentStatePagerAdapter implements TabViewProvider.ViewResource {
    private List<ArrayList<Source>> sourceList = new ArrayList<>();
    private NewsList newsList;

    private boolean hideTabs;

    public NewsListPagerAdapter(FragmentManager fm, NewsList newsList) {
        super(fm);
        this.newsList = newsList;

        // For example, sources [A, B] give pages [A, B], [A] and [B]; a single source [A] gives
        // only [A].
        sourceList.add(newsList.getSources());
        if (newsList.getSources().size() > 1) {
            for (Source source : newsList.getSources()) {
                sourceList.add(new ArrayList<>(Collections.singletonList(source)));
            }
        }

        // When set, getCount reports only the combined first page, and the titles are empty.
        hideTabs = newsList.getUIAttributeBooleanValue("hide_tabs", false);
    }

    @Override
    public Fragment getItem(int position) {
        ArrayList<Source> x = sourceList.get(position);
        // Each fragment gets the page's sources, max_entries (0 when unset) and text_color, which
        // defaults to the news title color resource.
        return NewsListFragment.newInstance(x, newsList.getUIAttributeIntValue("max_entries", 0), newsList.getColorUIAttribute("text_color", newsList.getColor(R.color.an_news_all_text_title)));
    }

    @Override
    public int getCount() {
        if (hideTabs) return 1;

        return sourceList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        List<Source> sourceList = this.sourceList.get(position);

        // An empty source list or hidden tabs gives an empty title; a page with several sources is
        // labelled with the "all" string.
        if ((sourceList.size()==0)|| hideTabs) return "";
        if (sourceList.size() > 1) return StringsManager.getInstance().getString(R.string.an_all);

        // A source's display name wins; otherwise its type gives an uppercase label, and any other
        // type falls back to the page position as text.
        if(sourceList.get(0).getDisplayName()!=null) return sourceList.get(0).getDisplayName();

        switch (sourceList.get(0).getType()) {
            case RSS:
                return StringsManager.getInstance().getString(R.string.an_rss).toUpperCase();
            case TWITTER:
                return StringsManager.getInstance().getString(R.string.an_twitter).toUpperCase();
            case FACEBOOK:
                return StringsManager.getInstance().getString(R.string.an_facebook).toUpperCase();
            default:
                break;
        }

        return "" + position;
    }

    @Override
    public View getTabView(int position) {
        // Each tab is a plain TextView showing the page title.
        TextView textView = new TextView(newsList.getContext());
        textView.setText(getPageTitle(position));
        return textView;
    }
}
