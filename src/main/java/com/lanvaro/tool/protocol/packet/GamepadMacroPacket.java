/*
 * Builds the 0x97 command for one step of a P30 macro. Callers set the fields, then pack
 * serialises them into the fixed layout described inside it. unpack reads nothing, so no reply is
 * parsed into this object. Every field defaults to 0, so a field left unset is sent as a zero
 * byte.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

/**
 * 宏按键: one step of a P30 macro. id is the macro, index the step.
 */
public class GamepadMacroPacket implements IPacket {
    /**
     * Fixed command byte, written first in every packed step.
     */
    private int cmd = 0x97;
    private int code;
    private int action;
    private int id;
    private int index;
    private int x;
    private int y;
    private int delay;
    private int duration;
    private int axleStick;
    private int scope;
    private int moveStick;
    private int range;
    private int distance;

    @Override
    public int getCmd() {
        return cmd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAxleStick(int axleStick) {
        this.axleStick = axleStick;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public void setMoveStick(int moveStick) {
        this.moveStick = moveStick;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    @Override
    public byte[] pack() {
        // Seventeen bytes in setter order, y before x. y, x and scope take two bytes each, low
        // byte first, as in GamepadButtonPacket; the rest one byte.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so a one-byte field
        // above 255 wraps; for example, delay 300 is sent as 44.
        bos.write(cmd);
        bos.write(code);
        bos.write(action);
        bos.write(id);
        bos.write(index);
        // For example, y = 1080 (0x0438) goes out as 38 04, and x = 2400 (0x0960) as 60 09.
        bos.write((byte) (y & 0xFF));
        bos.write((byte) ((y >> 8) & 0xFF));
        bos.write((byte) (x & 0xFF));
        bos.write((byte) ((x >> 8) & 0xFF));
        bos.write(delay);
        bos.write(duration);
        bos.write(axleStick);
        // scope is split the same way, so values up to 65535 fit; 300 (0x012C) becomes 2C 01.
        bos.write((byte) (scope & 0xFF));
        bos.write((byte) ((scope >> 8) & 0xFF));
        bos.write(moveStick);
        bos.write(range);
        bos.write(distance);
        return bos.toByteArray();
    }

    @Override
    public void unpack(final byte[] value) {

    }
}
