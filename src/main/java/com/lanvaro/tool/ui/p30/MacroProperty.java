/*
 * Adds the settings of one gamepad macro step to the type, code and touch point inherited from
 * CommProperty, so one object carries both the item and its step's action, timing, stick and
 * movement values. Every field is a plain int read and written through its own accessor pair, and
 * no setter checks a value against the ranges the field comments list.
 */
package com.lanvaro.tool.ui.p30;

import java.io.Serializable;

/*
 * 宏按键: one step of a macro. id is the macro, index the step (0 the primary one).
 */
public class MacroProperty extends CommProperty implements Serializable {

    // 动作, 1 by default
    private int action = 1;

    // 宏序号
    private int id;

    // 步骤序号
    private int index;

    // 延迟时间
    private int delay;

    // 持续时间
    private int duration;

    // 方向轴摇杆：1 左摇杆，2 右摇杆，17 左摇杆反向，18 右摇杆反向
    private int axleStick;

    // 轴区域值, 50 plus the slider's value
    private int axleScope = 50;

    // 移动摇杆：1 左摇杆，2 右摇杆
    private int moveStick;

    // 移动范围
    private int moveRange;

    // 距离
    private int distance;

    /**
     * Only type and code are set here. x and y start at 0, action at 1 and axleScope at 50, and
     * every other step field stays 0 until its setter runs.
     */
    public MacroProperty(int type, int code) {
        super(type, code);
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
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

    public int getAxleStick() {
        return axleStick;
    }

    public void setAxleStick(int axleStick) {
        this.axleStick = axleStick;
    }

    public int getAxleScope() {
        return axleScope;
    }

    /**
     * Takes the already offset value, so a slider at 30 is stored as 80.
     */
    public void setAxleScope(int axleScope) {
        this.axleScope = axleScope;
    }

    public int getMoveStick() {
        return moveStick;
    }

    public void setMoveStick(int moveStick) {
        this.moveStick = moveStick;
    }

    public int getMoveRange() {
        return moveRange;
    }

    public void setMoveRange(int moveRange) {
        this.moveRange = moveRange;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
