/*
 * Holds the settings of one mapped gamepad button and serializes them into an 18-byte message;
 * incoming bytes are not parsed. Each setter only stores a value, and pack reads every field at
 * once, so fields left unset go out as 0. Most fields take one byte, while x, y and scope take two
 * bytes each, low byte first.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

/**
 * 普通按键
 */
public class GamepadButtonPacket implements IPacket {
    /**
     * Written as the first byte of the packed message.
     */
    private int cmd = 0x93;  //u can change this.
    private int code;
    private int action;
    private int index;
    private int x;
    private int y;
    private int hitsCount;
    private int axleStick;
    private int delay;
    private int scope;
    private int moveStick;
    private int sensitivity;
    private int range;
    private int duration;
    private int distance;

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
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

    public int getHitsCount() {
        return hitsCount;
    }

    public void setHitsCount(int hitsCount) {
        this.hitsCount = hitsCount;
    }

    public int getAxleStick() {
        return axleStick;
    }

    public void setAxleStick(int axleStick) {
        this.axleStick = axleStick;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public int getMoveStick() {
        return moveStick;
    }

    public void setMoveStick(int moveStick) {
        this.moveStick = moveStick;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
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

    @Override
    public byte[] pack() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Single-byte fields go through ByteArrayOutputStream.write(int), which keeps only the low
        // 8 bits, so a code of 0x1A5 would be sent as 0xA5.
        bos.write(cmd);
        bos.write(code);
        bos.write(action);
        bos.write(index);
        // y is written before x, each as two little-endian bytes at offsets 4-5 and 6-7: y = 1080
        // (0x0438) gives 0x38 then 0x04. Values above 65535 or below 0 lose their upper bits, so
        // -1 becomes 0xFF, 0xFF.
        bos.write((byte) (y & 0xFF));
        bos.write((byte) ((y >> 8) & 0xFF));
        bos.write((byte) (x & 0xFF));
        bos.write((byte) ((x >> 8) & 0xFF));
        // hitsCount sits at offset 8, right after the two coordinate pairs, followed by axleStick
        // and delay.
        bos.write(hitsCount);
        bos.write(axleStick);
        bos.write(delay);
        // scope also takes two bytes, low byte first, at offsets 11 and 12, so scope 300 is sent
        // as 0x2C, 0x01.
        bos.write((byte) (scope & 0xFF));
        bos.write((byte) ((scope >> 8) & 0xFF));
        // The last five one-byte fields fill offsets 13 to 17 in this order.
        bos.write(moveStick);
        bos.write(sensitivity);
        bos.write(range);
        bos.write(duration);
        bos.write(distance);
       return  bos.toByteArray();
    }

    @Override
    public void unpack(final byte[] value) {

    }
}
