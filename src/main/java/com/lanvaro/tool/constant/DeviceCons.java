/*
 * Integer codes for device model, connection mode and device category, with -1 for unknown.
 */
package com.lanvaro.tool.constant;

public interface DeviceCons {
    int MODEL_UNKNOWN = -1;
    int MODEL_K30 = 1;
    int MODEL_K6 = 2;
    int MODEL_P30 = 3;
    /**
     * No model uses code 4; K5 is 5.
     */
    int MODEL_K5 = 5;

    int MODE_ANDROID = 1;
    int MODE_IOS = 2;
    int MODE_HID = 3;
    int MODE_CONSOLE = 4;
    int MODE_OTA = 255;

    int CATEGORY_UNKNOWN = -1;
    int CATEGORY_KEYBOARD = 1;
    int CATEGORY_GAMEPAD = 2;
    int CATEGORY_CONVERTER = 3;

    int VERSION_NEWEST = 13;
}
