package com.lanvaro.tool.ui.widget;

import java.io.Serializable;

/**
 * A key of the device: its code and where it comes from, 1 keyboard or 2 mouse. Code -1 is no key.
 * Two keys are equal when both match, so fresh instances find each other in maps.
 */
public class Key implements Serializable {

    private int code;
    private int from;

    public Key(int code, int from) {
        this.code = code;
        this.from = from;
    }

    public int getCode() {
        return code;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Key)) return false;
        Key key = (Key) o;
        return code == key.code && from == key.from;
    }

    @Override
    public int hashCode() {
        return 31 * code + from;
    }
}
