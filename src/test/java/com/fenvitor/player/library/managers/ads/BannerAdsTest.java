/*
 * Loads a bottom banner through AdsManager into a fresh container. Once the listener hears
 * onAdLoaded, the test checks that the container holds a Facebook AdView and that the label, which
 * started hidden, is visible. Before each test, setUp initializes against the stub API rule,
 * builds an activity for the views and selects radio2 as the last station.
 */
package com.fenvitor.player.library.managers.ads;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdView;
import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.application.ApplicationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        TestUtil.initializeOrFail();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Selects radio2 as the station before any banner is requested.
        ApplicationManager.getInstance().setLastStationId("radio2");
    }

    @Test
    public void bottomBannerLoadsWithItsLabel() throws Exception {
        RelativeLayout container = new RelativeLayout(activity);
        TextView label = new TextView(activity);
        // The label starts hidden, so the VISIBLE check below shows that the load made it visible.
        label.setVisibility(View.GONE);
        // The listener can run off the test thread while await polls, so the calls are collected
        // in a concurrent copy-on-write list.
        List<String> calls = new CopyOnWriteArrayList<>();
        AdsManager.getInstance().loadBottomBanner(container, label, new AdsManager.AdsListener() {
            @Override
            public void onAdLoaded() {
                calls.add("loaded");
            }
        });
        // Blocks until onAdLoaded has fired, because the container and label checks only hold
        // after that.
        await(() -> calls.contains("loaded"));
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, label.getVisibility());
    }
}
