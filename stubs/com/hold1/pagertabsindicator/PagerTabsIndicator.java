/*
 * Stand-in for the PagerTabsIndicator library (com.hold1:pagertabsindicator, not served here): a
 * row of tabs over a ViewPager, the current one underlined in the indicator colour; a tap selects
 * its page, a page change moves the underline.
 */
package com.hold1.pagertabsindicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hold1.pagertabsindicator.adapters.ViewPagerTabsAdapter;

public class PagerTabsIndicator extends HorizontalScrollView {
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final LinearLayout tabs;
    private int textColor = Color.BLACK;
    private int indicatorColor = Color.BLACK;
    private int dividerColor = Color.LTGRAY;
    private int indicatorBgColor = Color.TRANSPARENT;
    private OnItemSelectedListener onItemSelectedListener;
    private int selected;

    public PagerTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    public void setIndicatorBgColor(int color) {
        indicatorBgColor = color;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setAdapter(ViewPagerTabsAdapter adapter) {
        tabs.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(dividerColor);
                tabs.addView(divider, new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            View tab = adapter.getTabView(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(textColor);
                ((TextView) tab).setGravity(Gravity.CENTER);
            }
            tab.setPadding(24, 16, 24, 16);
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.addView(tab);
            item.addView(new View(getContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 6));
            int position = i;
            item.setOnClickListener(v -> {
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(position);
                }
            });
            tabs.addView(item);
        }
        adapter.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(adapter.getViewPager().getCurrentItem());
    }

    public int getTabCount() {
        return (tabs.getChildCount() + 1) / 2;
    }

    public View getTabAt(int position) {
        return ((LinearLayout) tabs.getChildAt(position * 2)).getChildAt(0);
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < getTabCount(); i++) {
            ((LinearLayout) tabs.getChildAt(i * 2)).getChildAt(1).setBackgroundColor(i == selected ? indicatorColor : indicatorBgColor);
        }
    }
}
