/*
 * Configuration category codes, matching DeviceCons.CATEGORY_KEYBOARD and CATEGORY_GAMEPAD.
 */
package com.lanvaro.tool.constant;

/**
 * 配置类型
 */
public @interface Category {

    int KEYBOARD = 1;
    int GAMEPAD = 2;
}
