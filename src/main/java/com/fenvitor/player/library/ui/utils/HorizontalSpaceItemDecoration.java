package com.fenvitor.player.library.ui.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a space between the items of a horizontal list, and a padding before the first and after
 * the last.
 */
public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int edgePadding;

    public HorizontalSpaceItemDecoration(int space, int edgePadding) {
        this.space = space;
        this.edgePadding = edgePadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed can give NO_POSITION (-1), which matches neither edge and gets the
        // plain space.
        int position = parent.getChildAdapterPosition(view);
        // With 3 items, space 8 and edgePadding 16, the lefts are 16, 8, 8 and the rights 0, 0,
        // 16.
        outRect.left = position == 0 ? edgePadding : space;
        outRect.right = position == state.getItemCount() - 1 ? edgePadding : 0;
    }
}
