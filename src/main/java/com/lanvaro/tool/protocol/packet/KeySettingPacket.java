/*
 * Holds where and how one key is placed and serializes it into a 10-byte message; incoming bytes
 * are ignored. The three filled constructors choose the command byte from fromKB, 0x23 when true
 * and 0x24 otherwise, and set growing subsets of the fields. Whatever a constructor leaves out
 * stays 0 until a setter fills it.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

public class KeySettingPacket implements IPacket {
    private int cmd;
    private int keycode;
    private int type;
    private int x;
    private int y;
    private int sensitivity;
    private int width;
    private int height;

    /**
     * cmd is 0 here, so setCmd is needed before pack.
     */
    public KeySettingPacket() {
    }

    /**
     * Only the key and the command byte are set; type, position, sensitivity and size pack as 0.
     */
    public KeySettingPacket(int keycode, boolean fromKB) {
        this.cmd = fromKB ? 0x23 : 0x24;
        this.keycode = keycode;
    }

    /**
     * sensitivity and height stay 0 with this constructor.
     */
    public KeySettingPacket(int keycode, int type, int x, int y, int width, boolean fromKB) {
        this.cmd = fromKB ? 0x23 : 0x24;
        this.keycode = keycode;
        this.type = type;
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public KeySettingPacket(int keycode, int type, int x, int y, int sensitivity, int width, int height, boolean fromKB) {
        this.cmd = fromKB ? 0x23 : 0x24;
        this.keycode = keycode;
        this.type = type;
        this.x = x;
        this.y = y;
        this.sensitivity = sensitivity;
        this.width = width;
        this.height = height;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getKeycode() {
        return keycode;
    }

    public void setKeycode(int keycode) {
        this.keycode = keycode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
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
        bos.write(keycode);
        bos.write(type);
        // y goes before x, each as two little-endian bytes: y at offsets 3-4, x at 5-6, so x =
        // 1920 (0x0780) becomes 0x80, 0x07.
        bos.write((byte) (y & 0xFF));
        bos.write((byte) ((y >> 8) & 0xFF));
        bos.write((byte) (x & 0xFF));
        bos.write((byte) ((x >> 8) & 0xFF));
        // The final three fields take one byte each, so a width of 300 would go out as 44.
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
        // Lists every field by name with its raw value, including cmd.
        return "KeySettingPacket{" +
                "cmd=" + cmd +
                ", keycode=" + keycode +
                ", type=" + type +
                ", x=" + x +
                ", y=" + y +
                ", sensitivity=" + sensitivity +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
