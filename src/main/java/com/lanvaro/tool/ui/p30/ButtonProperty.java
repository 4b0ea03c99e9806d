/*
 * Serializable settings for one button's action, on top of the type and code held by CommProperty.
 * Every field is a plain int with a getter and a setter and no range check. By default action is 1
 * and stickAxleScope is 50, and every other field is 0. ButtonPropertyOverlay loads these values
 * into its widgets and saves a new instance through a Bundle.
 */
package com.lanvaro.tool.ui.p30;

import java.io.Serializable;

/**
 * Serializable so that ButtonPropertyOverlay can put it into a Bundle under
 * BundleKey.PROPERTY_DATA.
 */
public class ButtonProperty extends CommProperty implements Serializable {
    /**
     * Sets only type and code, so the remaining fields keep their declared defaults. The overlay
     * relies on this when it saves: fields that the chosen action does not use stay at those
     * defaults.
     */
    public ButtonProperty(int type, int code) {
        super(type, code);
    }

    /**
     * 按钮动作
     * 默认值：1
     */
    private int action = 1;
    /**
     * 连点频率
     * 默认值：0
     */
    private int index;
    /**
     * 单次射击：设置为0时为连发；设置非0，则表示单次射击
     * 默认值：0
     * 适用按钮动作：连点
     */
    private int hitsCount;
    /**
     * 方向轴摇杆：1 左摇杆，2 右摇杆，17 左摇杆反向，18 右摇杆反向
     * 适用按钮动作：方向轴
     */
    private int axleStick;
    /**
     * 延迟时间
     * 默认值：0
     * 适用按钮动作：方向轴
     */
    private int stickAxleDelay;
    /**
     * 摇杆操控灵敏度
     * 默认值：50
     */
    private int stickAxleScope = 50;

    /**
     * 摇杆移动：1 左摇杆，2 右摇杆
     * 适用按钮动作：移动控制
     */
    private int moveStick;
    /**
     * 摇杆移动感应度
     * 适用按钮动作：移动控制
     */
    private int stickMoveSensitivity;
    /**
     * 摇杆移动距离
     * 适用按钮动作：移动控制
     */
    private int stickMoveDistance;
    /**
     * 移动时长
     * 默认值：0
     */
    private int moveDuration;
    /**
     * 移动距离
     * 默认值：0
     */
    private int moveDistance;
    /**
     * 辅助速度
     * 默认值：0
     */
    private int assistSpeed;

    public int getAction() {
        return action;
    }

    /**
     * Any int is stored. The overlay writes only 1, 3, 4, 14, 15, 16 or 17, and when it loads any
     * other value it leaves its action spinner on the initial item.
     */
    public void setAction(int action) {
        this.action = action;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The overlay copies this value over unchanged when it saves and does not edit it.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * When the overlay loads a positive count, it also turns the hits switch on.
     */
    public int getHitsCount() {
        return hitsCount;
    }

    public void setHitsCount(int hitsCount) {
        this.hitsCount = hitsCount;
    }

    public int getAxleStick() {
        return axleStick;
    }

    /**
     * The overlay maps the codes 1, 2, 17 and 18 to four radio buttons and leaves 0 here when none
     * of them is checked.
     */
    public void setAxleStick(int axleStick) {
        this.axleStick = axleStick;
    }

    public int getStickAxleDelay() {
        return stickAxleDelay;
    }

    public void setStickAxleDelay(int stickAxleDelay) {
        this.stickAxleDelay = stickAxleDelay;
    }

    public int getStickAxleScope() {
        return stickAxleScope;
    }

    /**
     * Holds the full value. The overlay's seek bar works 50 below it, so 80 here is progress 30,
     * and anything saved from the bar is at least 50.
     */
    public void setStickAxleScope(int stickAxleScope) {
        this.stickAxleScope = stickAxleScope;
    }

    public int getMoveStick() {
        return moveStick;
    }

    /**
     * The overlay writes only 1 or 2 here, because the reverse codes belong to axleStick.
     */
    public void setMoveStick(int moveStick) {
        this.moveStick = moveStick;
    }

    public int getStickMoveSensitivity() {
        return stickMoveSensitivity;
    }

    public void setStickMoveSensitivity(int stickMoveSensitivity) {
        this.stickMoveSensitivity = stickMoveSensitivity;
    }

    public int getStickMoveDistance() {
        return stickMoveDistance;
    }

    public void setStickMoveDistance(int stickMoveDistance) {
        this.stickMoveDistance = stickMoveDistance;
    }

    public int getMoveDuration() {
        return moveDuration;
    }

    public void setMoveDuration(int moveDuration) {
        this.moveDuration = moveDuration;
    }

    public int getMoveDistance() {
        return moveDistance;
    }

    public void setMoveDistance(int moveDistance) {
        this.moveDistance = moveDistance;
    }

    public int getAssistSpeed() {
        return assistSpeed;
    }

    public void setAssistSpeed(int assistSpeed) {
        this.assistSpeed = assistSpeed;
    }
}
