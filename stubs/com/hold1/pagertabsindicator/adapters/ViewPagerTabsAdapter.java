/*
 * Stand-in for the PagerTabsIndicator library (com.hold1:pagertabsindicator, not served here): the
 * tabs of a ViewPager, one per page, drawn by the tab view provider or else from the page titles.
 */
package com.hold1.pagertabsindicator.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hold1.pagertabsindicator.TabViewProvider;

public class ViewPagerTabsAdapter {
    private final ViewPager viewPager;
    private TabViewProvider.ViewResource tabViewProvider;

    public ViewPagerTabsAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setTabViewProvider(TabViewProvider.ViewResource tabViewProvider) {
        this.tabViewProvider = tabViewProvider;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public int getCount() {
        return viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    public View getTabView(int position) {
        if (tabViewProvider != null) {
            return tabViewProvider.getTabView(position);
        }
        TextView tab = new TextView(viewPager.getContext());
        tab.setText(viewPager.getAdapter().getPageTitle(position));
        return tab;
    }
}
