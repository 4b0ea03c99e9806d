package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

/**
 * One step of a keyboard (0x31) or mouse (0x32) key's macro. id is the macro, index the step.
 */
public class MacroBtnPacket implements IPacket {
    private int cmd;
    private int keycode;
    private int action;
    private int id;
    private int index;
    private int x;
    private int y;
    private int delay;
    private int duration;
    private int distance;

    public MacroBtnPacket() {
    }

    public MacroBtnPacket(int cmd) {
        this.cmd = cmd;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    public void setKeycode(int keycode) {
        this.keycode = keycode;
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

    public void setDistance(int distance) {
        this.distance = distance;
    }

    @Override
    public byte[] pack() {
        // Thirteen bytes in setter order, y before x. y, x and duration (up to 1000) take two
        // bytes each, low byte first; the rest one byte.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(cmd);
        bos.write(keycode);
        bos.write(action);
        bos.write(id);
        bos.write(index);
        bos.write((byte) (y & 0xFF));
        bos.write((byte) ((y >> 8) & 0xFF));
        bos.write((byte) (x & 0xFF));
        bos.write((byte) ((x >> 8) & 0xFF));
        bos.write(delay);
        bos.write((byte) (duration & 0xFF));
        bos.write((byte) ((duration >> 8) & 0xFF));
        bos.write(distance);
        return bos.toByteArray();
    }

    @Override
    public void unpack(final byte[] value) {

    }
}
