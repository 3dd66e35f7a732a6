/*
 * Builds the premium offer screen in code, with no layout resource: a centred vertical column
 * holding a message and a subscribe button. A tap asks the shared PlayBillingManager to start the
 * premium purchase. When the flow cannot start, the message is replaced by the unavailable text.
 */
package com.fenvitor.player.library.billing;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;

/**
 * Offers premium, which the premium channels need, and starts its purchase.
 */
public class BillingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setText(R.string.an_premium_content);
        Button subscribe = new Button(this);
        subscribe.setText(R.string.an_premium_subscribe);
        subscribe.setOnClickListener(view -> {
            // Goes through the singleton, so PlayBillingManager.initialize must have run before
            // this screen is used; until then getInstance returns null.
            if (!PlayBillingManager.getInstance().purchasePremium(this)) {
                message.setText(R.string.an_premium_unavailable);
            }
        });
        layout.addView(message);
        layout.addView(subscribe);
        setContentView(layout);
    }
}
