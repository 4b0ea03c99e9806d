/*
 * Registers the app's Glide module so Glide's annotation processor generates its API.
 */
package com.lanvaro.tool.app;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class GlobalGlide extends AppGlideModule {
}
