/*
 * Encodes a fixed two-byte command, 0x27 followed by 0xAA. It has no fields to set, and unpack
 * ignores any reply.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

public class WriteClearTouch implements IPacket {
    private int cmd = 0x27;

    @Override
    public int getCmd() {
        return cmd;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(cmd);
        bos.write(0xAA);
        return bos.toByteArray();
    }

    @Override
    public void unpack(byte[] value) {
    }

}
