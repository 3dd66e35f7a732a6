/*
 * Stand-in for the PagerTabsIndicator library (com.hold1:pagertabsindicator, not served here): what
 * provides a tab's view.
 */
package com.hold1.pagertabsindicator;

import android.view.View;

public interface TabViewProvider {
    /**
     * A pager adapter that draws its own tabs.
     */
    interface ViewResource {
        View getTabView(int position);
    }
}
