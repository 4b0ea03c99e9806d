/*
 * Holds one macro step bound to a keyboard or mouse Key, beside the gamepad MacroProperty. It
 * shares that class's action, delay, duration and distance fields, but it has no macro id and no
 * stick fields, and it keeps its own x and y.
 */
package com.lanvaro.tool.ui.widget;

import java.io.Serializable;

/**
 * One step of a macro key. index 0 is the macro's own key, 1 and up its further steps.
 * action starts at 1, the first action.
 */
public class MacroSetting implements Serializable {

    private Key key;
    private int index;
    private int x;
    private int y;
    /**
     * A fresh step starts with action 1, while delay, duration and distance start at 0 and x and y
     * at 0.
     */
    private int action = 1;
    private int delay;
    private int duration;
    private int distance;

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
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

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
