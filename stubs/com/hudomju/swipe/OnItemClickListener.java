/*
 * Stand-in for swipe-to-dismiss-undo (com.hudomju:swipe-to-dismiss-undo, not served here): hears a
 * tap on a row, or on the view in it that was tapped (a clickable or tagged one).
 */
package com.hudomju.swipe;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
