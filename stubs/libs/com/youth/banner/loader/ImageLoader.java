/*
 * Stand-in for the Banner library's image loader (com.youth.banner, 1.x API), which no registry
 * here serves: only what the app calls, written for this project.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /**
     * Shows one banner image, path being whatever was handed to Banner.setImages.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
