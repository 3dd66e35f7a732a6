/*
 * Stand-in for SpinKit (com.github.ybq:Android-SpinKit, not served here): a three by three grid of
 * squares that shrink and grow in a wave from the top left corner.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.SpriteContainer;

public class CubeGrid extends SpriteContainer {
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cell = Math.min(bounds.width(), bounds.height()) / 3f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float wave = (phase + (row + column) * 0.1f) % 1f;
                float scale = wave < 0.5f ? 1 - wave * 2 : wave * 2 - 1;
                float inset = cell * (1 - scale) / 2;
                float left = bounds.left + column * cell;
                float top = bounds.top + row * cell;
                canvas.drawRect(left + inset, top + inset, left + cell - inset, top + cell - inset, paint);
            }
        }
    }
}
