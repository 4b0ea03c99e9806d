/*
 * Loads a drawable resource and resizes it by one factor in a single static call.
 */
package com.lanvaro.tool.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * Decodes a drawable and scales its width and height by scale.
     */
    public static Bitmap decodeResource(Resources resources, int resId, float scale) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        // Each side is rounded and kept at least 1 pixel, since createScaledBitmap rejects 0, so a
        // 100x40 image at scale 0.01 becomes 1x1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
