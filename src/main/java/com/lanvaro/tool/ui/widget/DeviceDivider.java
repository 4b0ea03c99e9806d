package com.lanvaro.tool.ui.widget;

import android.content.Context;

/**
 * Gap between the rows of the device list.
 */
public class DeviceDivider extends ConfigDivider {

    public DeviceDivider(Context context) {
        super(context, 10);
    }
}
