/*
 * Builds a two-byte message: the command byte, 0xFE unless setCmd replaces it, followed by a fixed
 * 0x01; incoming bytes are ignored.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

public class GamepadSaveFlashPacket implements IPacket {
    private int cmd = 0xFE;

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(cmd);
        // The second byte is constant and does not depend on any field.
        bos.write(0x01);
        return bos.toByteArray();
    }

    @Override
    public void unpack(final byte[] value) {

    }
}
