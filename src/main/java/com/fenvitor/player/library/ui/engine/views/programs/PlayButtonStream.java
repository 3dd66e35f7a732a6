/*
 * Draws a circular button whose glyph follows the current state. Each setter changes a paint or
 * the state, then calls invalidate so that onDraw repaints. All shapes sit on a grid measured in
 * sixths of the smaller side, anchored at the top-left corner.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round play button: a triangle when paused, two bars when playing, an arc while loading.
 */
public class PlayButtonStream extends View {
    public enum State { LOADING, PLAYING, PAUSED }

    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foreground = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts as PAUSED, so a new button shows the play triangle.
     */
    private State state = State.PAUSED;

    public PlayButtonStream(Context context, AttributeSet attrs) {
        super(context, attrs);
        foreground.setStrokeWidth(6);
    }

    public void setBgColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public void setColor(int color) {
        foreground.setColor(color);
        invalidate();
    }

    public void setState(State state) {
        this.state = state;
        invalidate();
    }

    public State getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller side keeps the circle round. In a 120×90 view, size is 90, the circle has
        // radius 45 centered at (45,45), and unit is 15.
        float size = Math.min(getWidth(), getHeight());
        float center = size / 2;
        canvas.drawCircle(center, center, center, background);
        float unit = size / 6;
        switch (state) {
            case PLAYING:
                foreground.setStyle(Paint.Style.FILL);
                // The two bars run from 2 to 4 units vertically, with a gap from 2.7 to 3.3 units
                // that is centered on the middle at 3 units.
                canvas.drawRect(2 * unit, 2 * unit, 2.7f * unit, 4 * unit, foreground);
                canvas.drawRect(3.3f * unit, 2 * unit, 4 * unit, 4 * unit, foreground);
                break;
            case LOADING:
                foreground.setStyle(Paint.Style.STROKE);
                // STROKE style makes the 6-pixel stroke width set in the constructor apply. The
                // result is an open 270-degree arc inside the central 2×2-unit square.
                canvas.drawArc(new RectF(2 * unit, 2 * unit, 4 * unit, 4 * unit), 0, 270, false, foreground);
                break;
            // PAUSED, like any other state, draws a right-pointing triangle. Its tip is at 4.3
            // units, so it sits a little right of center.
            default:
                foreground.setStyle(Paint.Style.FILL);
                Path triangle = new Path();
                triangle.moveTo(2.3f * unit, 1.8f * unit);
                triangle.lineTo(4.3f * unit, 3 * unit);
                triangle.lineTo(2.3f * unit, 4.2f * unit);
                triangle.close();
                canvas.drawPath(triangle, foreground);
                break;
        }
    }
}
