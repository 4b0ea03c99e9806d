package com.lanvaro.tool.ui.p30;

/**
 * Groups three int constants, 0 to 2, named for button, stick and macro-button kinds.
 */
public @interface Type {
    int TYPE_BUTTON = 0;
    int TYPE_STICK = 1;
    int TYPE_MACRO_BUTTON = 2;
}
