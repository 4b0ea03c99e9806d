package com.lanvaro.tool.ui.p30;

import java.io.Serializable;

/**
 * What every mapped item has: type (0 button, 1 stick, 2 macro button), the gamepad code, and the
 * centre of its touch point in screen pixels. Gson stores these fields by name.
 */
public class CommProperty implements Serializable {

    private int type;
    private int code;
    private int x;
    private int y;

    public CommProperty(int type, int code) {
        this.type = type;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
