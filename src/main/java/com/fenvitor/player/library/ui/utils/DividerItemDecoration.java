/*
 * Draws a drawable under every row of a list. getItemOffsets reserves the drawable's intrinsic
 * height below each item, and onDraw paints the drawable into exactly that space, across the
 * list's width inside its horizontal padding.
 */
package com.fenvitor.player.library.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The drawable between the rows of a list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public DividerItemDecoration(Context context, int drawableId) {
        // Resolved once here, then used by both methods without a null check.
        divider = ContextCompat.getDrawable(context, drawableId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every item gets the gap, the last one too, so a 2 px drawable adds 2 px below each row.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bounds start at the child's bottom and are one intrinsic height tall, which is
            // the space reserved above.
            divider.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
