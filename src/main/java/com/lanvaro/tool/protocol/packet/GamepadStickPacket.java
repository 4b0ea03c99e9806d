/*
 * Holds the settings of one mapped stick and serializes them into a 15-byte message; incoming
 * bytes are not parsed. Setters only store values and pack reads them all at once, so fields left
 * unset go out as 0. The layout follows the same pattern as GamepadButtonPacket: one byte per
 * field except y, x and scope, which take two bytes each, low byte first.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

/**
 * 摇杆
 *
 */
public class GamepadStickPacket implements IPacket {
    private int cmd = 0x95;  //u can change this.
    private int stick;
    private int action;
    private int x;
    private int y;
    private int delay;
    private int scope;
    private int releaseRadius;
    private int shieldTime;
    private int doubleCode;
    private int sensitivity;
    private int range;
    

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    public int getStick() {
        return stick;
    }

    public void setStick(int stick) {
        this.stick = stick;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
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

    public int getReleaseRadius() {
        return releaseRadius;
    }

    public void setReleaseRadius(int releaseRadius) {
        this.releaseRadius = releaseRadius;
    }

    public int getShieldTime() {
        return shieldTime;
    }

    public void setShieldTime(int shieldTime) {
        this.shieldTime = shieldTime;
    }

    public int getDoubleCode() {
        return doubleCode;
    }

    public void setDoubleCode(int doubleCode) {
        this.doubleCode = doubleCode;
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

  

    @Override
    public byte[] pack() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(cmd);
        // Single-byte fields keep only their low 8 bits, so a delay of 260 is sent as 4.
        bos.write(stick);
        bos.write(action);
        // y precedes x at offsets 3-4 and 5-6; y = 720 (0x02D0) becomes 0xD0, 0x02.
        bos.write((byte) (y & 0xFF));
        bos.write((byte) ((y >> 8) & 0xFF));
        bos.write((byte) (x & 0xFF));
        bos.write((byte) ((x >> 8) & 0xFF));
        bos.write(delay);
        // scope sits at offsets 8 and 9, after the one-byte delay at offset 7.
        bos.write((byte) (scope & 0xFF));
        bos.write((byte) ((scope >> 8) & 0xFF));
        // The last five one-byte fields fill offsets 10 to 14 in this order.
        bos.write(releaseRadius);
        bos.write(shieldTime);
        bos.write(doubleCode);
        bos.write(sensitivity);
        bos.write(range);
        return  bos.toByteArray();
    }

    @Override
    public void unpack(final byte[] value) {

    }
}
