/*
 * Serializable settings holder for one stick mapping, adding axis fields to the type and code kept
 * by CommProperty. It holds no logic: every field is read and written through its own getter and
 * setter.
 */
package com.lanvaro.tool.ui.p30;

import java.io.Serializable;

/*
 * 摇杆轴
 */
public class StickProperty extends CommProperty implements Serializable {

    private int stick;
    /**
     * action starts at 1 and axleScope at 150; the other int fields start at 0 until set.
     */
    private int action = 1;

    // 轴延迟时间
    private int axleDelay;

    // 轴区域值
    private int axleScope = 150;

    // 轴死区半径
    private int axleReleaseRadius;

    // 摇杆屏蔽时间
    private int axleShieldTime;

    // 轴双区域按键码
    private int axleDoubleScopeButton;

    // 移动灵敏度
    private int moveSensitivity;

    // 移动距离
    private int moveDistance;

    /**
     * Only type and code go to CommProperty; the stick fields keep their defaults until the
     * setters are called.
     */
    public StickProperty(int type, int code) {
        super(type, code);
    }

    public int getStick() {
        return stick;
    }

    /**
     * The setters store values as given, with no range check.
     */
    public void setStick(int stick) {
        this.stick = stick;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getAxleDelay() {
        return axleDelay;
    }

    public void setAxleDelay(int axleDelay) {
        this.axleDelay = axleDelay;
    }

    public int getAxleScope() {
        return axleScope;
    }

    public void setAxleScope(int axleScope) {
        this.axleScope = axleScope;
    }

    public int getAxleReleaseRadius() {
        return axleReleaseRadius;
    }

    public void setAxleReleaseRadius(int axleReleaseRadius) {
        this.axleReleaseRadius = axleReleaseRadius;
    }

    public int getAxleShieldTime() {
        return axleShieldTime;
    }

    public void setAxleShieldTime(int axleShieldTime) {
        this.axleShieldTime = axleShieldTime;
    }

    public int getAxleDoubleScopeButton() {
        return axleDoubleScopeButton;
    }

    public void setAxleDoubleScopeButton(int axleDoubleScopeButton) {
        this.axleDoubleScopeButton = axleDoubleScopeButton;
    }

    public int getMoveSensitivity() {
        return moveSensitivity;
    }

    public void setMoveSensitivity(int moveSensitivity) {
        this.moveSensitivity = moveSensitivity;
    }

    public int getMoveDistance() {
        return moveDistance;
    }

    public void setMoveDistance(int moveDistance) {
        this.moveDistance = moveDistance;
    }
}
