/*
 * Stand-in for SpinKit (com.github.ybq:Android-SpinKit, not served here): a progress bar whose
 * indeterminate drawable is an animated sprite.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    @Override
    public Sprite getIndeterminateDrawable() {
        // The attributes are not read, so this stays the ProgressBar's own drawable until a Sprite
        // is set; SpinKit builds one from SpinKit_Style.
        return (Sprite) super.getIndeterminateDrawable();
    }
}
