/*
 * Bitmap decoding helpers: the sized overload reads only the image bounds first, picks a
 * power-of-two sample size, then decodes at that reduced size.
 */
package com.braronor.spi.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes drawable resources, optionally sampled down to a requested size to save memory.
 */
public class ImageUtils {

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // First pass reads only the bounds to pick the sample size.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // The second decode must run with inJustDecodeBounds false, or it returns no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Largest power of two that keeps both sides at least as large as requested.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        final int halfHeight = options.outHeight / 2;
        final int halfWidth = options.outWidth / 2;
        // Example: a 1000x800 image with a 200x200 request halves to 500x400. Sizes 1 and 2 pass
        // (500,400 then 250,200), and 4 fails at 125, so 4 is returned and the bitmap decodes at
        // 250x200.
        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
