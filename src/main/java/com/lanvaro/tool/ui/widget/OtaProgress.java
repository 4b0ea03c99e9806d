package com.lanvaro.tool.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The firmware update's progress bar; its layout gives it the horizontal style.
 */
public class OtaProgress extends ProgressBar {

    public OtaProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
