/*
 * Stand-in for swipe-to-dismiss-undo (com.hudomju:swipe-to-dismiss-undo, not served here): a
 * RecyclerView as a list whose rows swipe away.
 */
package com.hudomju.swipe.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hudomju.swipe.ViewAdapter;

public class RecyclerViewAdapter implements ViewAdapter {
    private final RecyclerView recyclerView;

    public RecyclerViewAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public View findChildAt(float x, float y) {
        return recyclerView.findChildViewUnder(x, y);
    }

    @Override
    public int getChildPosition(View row) {
        return recyclerView.getChildAdapterPosition(row);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        recyclerView.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public Object makeScrollListener(Runnable onScroll) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    onScroll.run();
                }
            }
        };
    }
}
