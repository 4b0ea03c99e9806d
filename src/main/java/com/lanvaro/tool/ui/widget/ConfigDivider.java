/*
 * Gives every row of a RecyclerView the same bottom gap, sized in dp and turned into pixels once
 * when the decoration is built. Subclasses choose only the size: 1 dp here, 10 for devices and 4
 * for console mappings.
 */
package com.lanvaro.tool.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.tool.tools.ScreenUtil;

/**
 * Leaves a gap under each item of a vertical list.
 */
public class ConfigDivider extends RecyclerView.ItemDecoration {

    private final int space;

    public ConfigDivider(Context context) {
        this(context, 1);
    }

    /**
     * The converted value is cast to int, so any fraction of a pixel is dropped.
     */
    protected ConfigDivider(Context context, float spaceDp) {
        space = (int) ScreenUtil.getDpValue(context, spaceDp);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.bottom = space;
    }
}
