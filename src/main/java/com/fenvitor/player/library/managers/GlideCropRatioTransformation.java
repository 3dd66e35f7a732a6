/*
 * Glide bitmap transformation that crops a rectangle whose position and size are fractions of the
 * source bitmap, ignoring the requested output size. Its cache key includes the four ratios.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.BitmapTransformation;

public class GlideCropRatioTransformation extends BitmapTransformation {
        /**
         * key() adds the ratios to this ID, so crops of one image by other ratios are cached apart.
         */
        protected static final String ID =
                "GlideCropRatioTransformation";

    private float cropXRatio = 0.0f;
    private float cropYRatio = 0.0f;
    private float cropWidthRatio = 0.0f;
    private float cropHeightRatio = 0.0f;
    public GlideCropRatioTransformation(float cropXRatio, float cropYRatio, float cropWidthRatio, float cropHeightRatio){
        this.cropXRatio = cropXRatio;
        this.cropYRatio = cropYRatio;
        this.cropWidthRatio = cropWidthRatio;
        this.cropHeightRatio = cropHeightRatio;
    }

        @Override
        public boolean equals(Object o) {
            return false;
        }

        @Override
        public int hashCode() {
            return 0;
        }

    @Override
    protected Bitmap transform(Context context, BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Each fraction is multiplied by the source size and cut to an int. For example, 1000x500
        // with ratios 0.1, 0.2, 0.5, 0.5 gives x=100, y=100, width 500 and height 250. x plus
        // width must stay within the bitmap and width and height must be at least 1, or
        // createBitmap throws.
        return Bitmap.createBitmap(toTransform, (int) (toTransform.getWidth() * cropXRatio), (int) (toTransform.getHeight() * cropYRatio), (int) (toTransform.getWidth() * cropWidthRatio), (int) (toTransform.getHeight() * cropHeightRatio));
    }

        public String key() {
            // For ratios 0.1, 0.2, 0.5, 0.5 this yields
            // "GlideCropRatioTransformation0.1,0.2,0.5,0.5".
            return ID + cropXRatio + "," + cropYRatio + "," + cropWidthRatio + "," + cropHeightRatio;
        }

        @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The disk cache key is taken from the same string, so each ratio set gets its own
            // cached result.
            messageDigest.update(key().getBytes(CHARSET));
        }


}
