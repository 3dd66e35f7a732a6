/*
 * Snaps a horizontal RecyclerView to a line at the start padding plus offset. findSnapView picks
 * the attached child whose decorated start is nearest that line, and calculateDistanceToFinalSnap
 * returns the scroll that puts it there.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a horizontal list so that an item starts the given offset from the list's start.
 */
public class StartSnapHelper extends LinearSnapHelper {
    private final int offset;

    public StartSnapHelper(int offset) {
        this.offset = offset;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
        // Positive when the item lies past the line. For example, a start of 130 with padding 16
        // and offset 24 gives a scroll of 90.
        return new int[]{helper.getDecoratedStart(targetView) - helper.getStartAfterPadding() - offset, 0};
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        // Only attached children are checked; with none, null is returned and no snap happens.
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int distance = Math.abs(helper.getDecoratedStart(child) - helper.getStartAfterPadding() - offset);
            // Strict less-than keeps the first of equally near children.
            if (distance < closestDistance) {
                closest = child;
                closestDistance = distance;
            }
        }
        return closest;
    }
}
