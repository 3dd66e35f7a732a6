/*
 * Stand-in for swipe-to-dismiss-undo (com.hudomju:swipe-to-dismiss-undo, not served here): the
 * list whose rows swipe away.
 */
package com.hudomju.swipe;

import android.view.View;

public interface ViewAdapter {
    /** The row under the point of the list, or null. */
    View findChildAt(float x, float y);

    int getChildPosition(View row);

    void requestDisallowInterceptTouchEvent(boolean disallow);

    /** A scroll listener of the list's kind that runs the action when the list starts moving. */
    Object makeScrollListener(Runnable onScroll);
}
