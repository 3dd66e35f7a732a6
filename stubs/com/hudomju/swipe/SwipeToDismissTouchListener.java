/*
 * Stand-in for swipe-to-dismiss-undo (com.hudomju:swipe-to-dismiss-undo, not served here): a row
 * swiped sideways past a third of its width shows its undo view (its second child) in place of its
 * content (its first); the dismiss is done after the delay, at the next swipe or scroll, or at
 * once on request, unless undone first.
 */
package com.hudomju.swipe;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToDismissTouchListener<T extends ViewAdapter> implements View.OnTouchListener {
    public interface DismissCallbacks<T> {
        boolean canDismiss(int position);

        void onDismiss(T view, int position);

        void onPendingDismiss(T view, int position);
    }

    private final T viewAdapter;
    private final DismissCallbacks<T> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismiss = this::processPendingDismisses;
    private long dismissDelay = 3000;
    private ViewGroup downRow;
    private int downPosition;
    private float downX;
    private boolean swiping;
    private ViewGroup pendingRow;
    private int pendingPosition;

    public SwipeToDismissTouchListener(T viewAdapter, DismissCallbacks<T> callbacks) {
        this.viewAdapter = viewAdapter;
        this.callbacks = callbacks;
    }

    public void setDismissDelay(long dismissDelay) {
        this.dismissDelay = dismissDelay;
    }

    public Object makeScrollListener() {
        return viewAdapter.makeScrollListener(this::processPendingDismisses);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                View row = viewAdapter.findChildAt(event.getX(), event.getY());
                downRow = null;
                if (row instanceof ViewGroup && row != pendingRow) {
                    downPosition = viewAdapter.getChildPosition(row);
                    if (callbacks.canDismiss(downPosition)) {
                        downRow = (ViewGroup) row;
                        downX = event.getX();
                        swiping = false;
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downRow == null) {
                    return false;
                }
                float dx = event.getX() - downX;
                if (Math.abs(dx) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    swiping = true;
                    viewAdapter.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downRow.getChildAt(0).setTranslationX(dx);
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downRow == null || !swiping) {
                    downRow = null;
                    return false;
                }
                downRow.getChildAt(0).setTranslationX(0);
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > downRow.getWidth() / 3f) {
                    processPendingDismisses();
                    pendingRow = downRow;
                    pendingPosition = downPosition;
                    pendingRow.getChildAt(0).setVisibility(View.GONE);
                    pendingRow.getChildAt(1).setVisibility(View.VISIBLE);
                    callbacks.onPendingDismiss(viewAdapter, pendingPosition);
                    handler.postDelayed(dismiss, dismissDelay);
                }
                downRow = null;
                return true;
            default:
                return false;
        }
    }

    public void processPendingDismisses() {
        if (pendingRow != null) {
            ViewGroup row = pendingRow;
            pendingRow = null;
            handler.removeCallbacks(dismiss);
            restore(row);
            callbacks.onDismiss(viewAdapter, pendingPosition);
        }
    }

    public void undoPendingDismiss() {
        if (pendingRow != null) {
            handler.removeCallbacks(dismiss);
            restore(pendingRow);
            pendingRow = null;
        }
    }

    private static void restore(ViewGroup row) {
        row.getChildAt(0).setVisibility(View.VISIBLE);
        row.getChildAt(1).setVisibility(View.GONE);
    }
}
