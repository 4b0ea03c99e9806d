package com.lanvaro.tool.ui.widget;

import android.content.Context;

/**
 * Gap between the rows of a console mapping list.
 */
public class HostKeymapDivider extends ConfigDivider {

    public HostKeymapDivider(Context context) {
        super(context, 4);
    }
}
