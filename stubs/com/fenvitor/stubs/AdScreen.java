/*
 * What the ad SDK stand-ins (Google Mobile Ads, Audience Network, Adman) show for a full-screen ad,
 * since no ad server can be had: a plain full-screen dialog naming the ad unit, with a Close button.
 */
package com.fenvitor.stubs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdScreen {
    private AdScreen() {
    }

    /** Runs the action on the main thread, after the caller returns, as the SDKs' callbacks come. */
    public static void later(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    public static Dialog show(Activity activity, String adUnit, Runnable onShown, Runnable onClosed) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(0x20, 0x20, 0x60));
        TextView label = new TextView(activity);
        label.setTextColor(Color.WHITE);
        label.setText("Advertisement " + adUnit);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(view -> dialog.dismiss());
        layout.addView(label);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
        onShown.run();
        return dialog;
    }
}
