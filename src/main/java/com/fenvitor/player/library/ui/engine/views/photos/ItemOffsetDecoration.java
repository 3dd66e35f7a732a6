package com.fenvitor.player.library.ui.engine.views.photos;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Half the dimension around each item of a grid, so items stand the whole dimension apart.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int offset;

    public ItemOffsetDecoration(Context context, int dimensionId) {
        // e.g. a 16 px dimension gives 8 px on each side, so neighbours end up 16 apart; an odd 15
        // rounds down to 7, leaving 14.
        offset = context.getResources().getDimensionPixelSize(dimensionId) / 2;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(offset, offset, offset, offset);
    }
}
