/*
 * Parses a four-byte key event of command, length, key code and a press flag. getCmd always
 * reports 0x01 whatever byte unpack read, and pack builds nothing.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayInputStream;

public class NotifyKeyboard implements IPacket {
    private int cmd;
    private int len;
    private int keycode;
    /**
     * True only when the fourth byte is exactly 1.
     */
    private boolean press;

    @Override
    public int getCmd() {
        return 0x01;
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

    @Override
    public byte[] pack() {
        return null;
    }

    @Override
    public void unpack(final byte[] value) {
        ByteArrayInputStream bis = new ByteArrayInputStream(value);
        // Each read returns an unsigned value from 0 to 255, so a key code byte 0xE0 becomes 224,
        // not -32.
        cmd = bis.read();
        len = bis.read();
        keycode = bis.read();
        // Any flag byte other than 1 counts as not pressed, including 2 and the -1 that
        // ByteArrayInputStream.read returns once the input is used up.
        press = bis.read() == 1;
    }

    @Override
    public String toString() {
        return "NotifyKeyboard{" +
                "cmd=" + cmd +
                ", len=" + len +
                ", keycode=" + keycode +
                ", press=" + press +
                '}';
    }
}
