/*
 * Parses a mouse event of eight bytes: command, length, button code, a press flag, then x and y as
 * signed 16-bit values. getCmd always reports 0x02 whatever byte unpack read, and pack builds
 * nothing.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NotifyMouse implements IPacket {
    private int cmd;
    private int len;
    private int keycode;
    private boolean press;
    private int x;
    private int y;

    @Override
    public int getCmd() {
        return 0x02;
    }

    @Override
    public byte[] pack() {
        return null;
    }

    @Override
    public void unpack(final byte[] value) {
        ByteArrayInputStream bis = new ByteArrayInputStream(value);
        cmd = bis.read();
        len = bis.read();
        keycode = bis.read();
        // True only when the fourth byte is exactly 1.
        press = bis.read() == 1;
        // Two raw bytes are buffered so ByteBuffer can read them as one short; if the input ends
        // early, the unread slots stay 0.
        byte[] byteX = new byte[2];
        bis.read(byteX, 0, byteX.length);  //小端
        // getShort is signed, so bytes 0xF0, 0xFF give -16 and 0x10, 0x00 give 16; the range is
        // -32768 to 32767.
        x = ByteBuffer.wrap(byteX).order(ByteOrder.LITTLE_ENDIAN).getShort();
        // x is read before y here, the reverse of the outgoing packets, which write y first.
        byte[] byteY = new byte[2];
        bis.read(byteY, 0, byteY.length);  //小端
        y = ByteBuffer.wrap(byteY).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getKeycode() {
        return keycode;
    }

    public void setKeycode(int keycode) {
        this.keycode = keycode;
    }

    public boolean getPress() {
        return press;
    }

    public void setPress(boolean press) {
        this.press = press;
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

    @Override
    public String toString() {
        return "NotifyMouse{" +
                "cmd=" + cmd +
                ", len=" + len +
                ", keycode=" + keycode +
                ", press=" + press +
                ", x=" + x +
                ", y=" + y +
                '}';
    }
}
