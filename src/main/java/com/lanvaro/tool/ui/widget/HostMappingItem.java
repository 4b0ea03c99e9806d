/*
 * Holds one mapping entry as four plain int fields: a type plus a gamepad, keyboard and mouse
 * code. Each field is read and written through its own getter and setter, with no checks, and each
 * starts at zero.
 */
package com.lanvaro.tool.ui.widget;

public class HostMappingItem {

    private int type;
    private int gamepadCode; //手柄上的按键
    private int keyboardCode; //键盘的键码
    private int mouseCode; //鼠标的键码

    public HostMappingItem() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGamepadCode() {
        return gamepadCode;
    }

    public void setGamepadCode(int gamepadCode) {
        this.gamepadCode = gamepadCode;
    }

    public int getKeyboardCode() {
        return keyboardCode;
    }

    public void setKeyboardCode(int keyboardCode) {
        this.keyboardCode = keyboardCode;
    }

    public int getMouseCode() {
        return mouseCode;
    }

    public void setMouseCode(int mouseCode) {
        this.mouseCode = mouseCode;
    }

}
