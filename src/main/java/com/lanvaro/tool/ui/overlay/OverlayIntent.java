/*
 * Plain holder telling OverlayManager.startOverlay which overlay class to open, with what context,
 * optional tag and bundle, and whether an existing instance is reused.
 */
package com.lanvaro.tool.ui.overlay;

import android.content.Context;
import android.os.Bundle;

public class OverlayIntent {
    public final static int FLAG_NORMAL = 0;
    public final static int FLAG_SINGLE_INSTANCE = 1;

    public Class<? extends BaseOverlay> targetClass;
    public Context context;
    public String tag;
    public Bundle bundle;
    public int flag = FLAG_NORMAL;

    public OverlayIntent(Context context, Class<? extends BaseOverlay> targetClass) {
        this.context = context;
        this.targetClass = targetClass;
    }
}
