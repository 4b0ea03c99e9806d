/*
 * Parses a three-byte pointer-mode notice of command, length and an on/off flag; getCmd always
 * reports 0x03 and pack builds nothing.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayInputStream;

public class NotifyPointerMode implements IPacket {
    private int cmd;
    private boolean enable;
    private int len;


    @Override
    public int getCmd() {
        return 0x03;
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
        // Only a flag byte of exactly 1 turns the mode on; any other value, or a missing byte,
        // leaves it off.
        enable = bis.read() == 1;
    }

    public boolean isEnabled() {
        return enable;
    }
}
