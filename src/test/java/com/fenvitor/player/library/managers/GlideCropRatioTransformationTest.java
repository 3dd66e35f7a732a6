/*
 * Tests GlideCropRatioTransformation, which crops a bitmap by fractions of its size. It also
 * checks that transformations with different fractions write different disk-cache keys, so one
 * crop is not served from the cache in place of another.
 */
package com.fenvitor.player.library.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlideCropRatioTransformationTest {
    @Test
    public void cropsByRatiosOfTheSource() {
        // The source is 1000x500. The expected 500 by 300 equals 1000 * 0.5 by 500 * 0.6, and the
        // 10x10 target size passed to transform does not change it.
        Bitmap source = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        Bitmap crop = new GlideCropRatioTransformation(0.1f, 0.2f, 0.5f, 0.6f)
                .transform(RuntimeEnvironment.getApplication(), null, source, 10, 10);
        assertEquals(500, crop.getWidth());
        assertEquals(300, crop.getHeight());
    }

    @Test
    public void cropsByOtherRatiosAreCachedApart() throws Exception {
        // Same size but different offsets must still give different keys.
        assertNotEquals(diskCacheKey(new GlideCropRatioTransformation(0f, 0f, 0.5f, 0.5f)),
                diskCacheKey(new GlideCropRatioTransformation(0.5f, 0.5f, 0.5f, 0.5f)));
    }

    /**
     * Feeds the cache-key bytes the transformation writes into a SHA-256 digest and returns the
     * hash as text. Two keys compare equal only if the same bytes were written.
     */
    private static String diskCacheKey(GlideCropRatioTransformation transformation) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        transformation.updateDiskCacheKey(digest);
        return Arrays.toString(digest.digest());
    }
}
