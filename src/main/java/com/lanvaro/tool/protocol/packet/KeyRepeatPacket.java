package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

/**
 * The second and third touch points of a multi-point key. It follows the KeySettingPacket that
 * carries the key and its first point.
 */
public class KeyRepeatPacket implements IPacket {
    private int cmd = 0x2A;
    private int keycode;
    private int x2;
    private int y2;
    private int x3;
    private int y3;

    @Override
    public int getCmd() {
        return cmd;
    }

    public void setKeycode(int keycode) {
        this.keycode = keycode;
    }

    public void setX2(int x2) {
        this.x2 = x2;
    }

    public void setY2(int y2) {
        this.y2 = y2;
    }

    public void setX3(int x3) {
        this.x3 = x3;
    }

    public void setY3(int y3) {
        this.y3 = y3;
    }

    @Override
    public byte[] pack() {
        // Ten bytes: cmd, keycode, then y2, x2, y3, x3 as 16-bit little endian. A group of two
        // points sends the third as 0.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(cmd);
        bos.write(keycode);
        bos.write((byte) (y2 & 0xFF));
        bos.write((byte) ((y2 >> 8) & 0xFF));
        bos.write((byte) (x2 & 0xFF));
        bos.write((byte) ((x2 >> 8) & 0xFF));
        bos.write((byte) (y3 & 0xFF));
        bos.write((byte) ((y3 >> 8) & 0xFF));
        bos.write((byte) (x3 & 0xFF));
        bos.write((byte) ((x3 >> 8) & 0xFF));
        return bos.toByteArray();
    }

    @Override
    public void unpack(final byte[] value) {

    }
}
