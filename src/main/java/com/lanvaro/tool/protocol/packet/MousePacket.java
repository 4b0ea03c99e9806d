/*
 * Builds a nine-byte mouse setting message: command 0x25, an enable flag, then y and x as two
 * little-endian bytes each, and three one-byte settings. Nothing is parsed back.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

public class MousePacket implements IPacket {
    private int cmd = 0x25;
    /**
     * No setter changes it, so pack always writes 0x01 for this flag.
     */
    private boolean enable = true;
    private int x;
    private int y;
    private int sensitivity;
    private int width;
    private int height;

    public MousePacket() {
    }

    public MousePacket(int x, int y, int sensitivity, int width, int height) {
        // Runs the empty constructor; the field initializers set cmd and enable either way.
        this();
        this.x = x;
        this.y = y;
        this.sensitivity = sensitivity;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(cmd);
        bos.write(enable ? 0x01 : 0x00);
        // y = 500 (0x01F4) goes out as 0xF4, 0x01, before x.
        bos.write((byte) (y & 0xFF));
        bos.write((byte) ((y >> 8) & 0xFF));
        bos.write((byte) (x & 0xFF));
        bos.write((byte) ((x >> 8) & 0xFF));
        bos.write(sensitivity);
        bos.write(width);
        bos.write(height);
        return bos.toByteArray();
    }

    @Override
    public void unpack(final byte[] value) {

    }

    @Override
    public String toString() {
        return "MousePacket{" +
                "cmd=" + cmd +
                ", enable=" + enable +
                ", x=" + x +
                ", y=" + y +
                ", sensitivity=" + sensitivity +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
