/*
 * Receives the result of an overlay as a Bundle through its single method.
 */
package com.lanvaro.tool.ui.p30;

import android.os.Bundle;

public interface OverlayCallback {
    void onOverlayResult(Bundle data);
}
