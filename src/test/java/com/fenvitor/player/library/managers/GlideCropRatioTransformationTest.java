package com.fenvitor.player.library.managers;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlideCropRatioTransformationTest {
    @Test
    public void cropsByRatiosOfTheSource() {
        Bitmap source = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        Bitmap crop = new GlideCropRatioTransformation(0.1f, 0.2f, 0.5f, 0.6f)
                .transform(RuntimeEnvironment.getApplication(), null, source, 10, 10);
        assertEquals(500, crop.getWidth());
        assertEquals(300, crop.getHeight());
    }
}
