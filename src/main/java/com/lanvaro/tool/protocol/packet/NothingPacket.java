/*
 * Empty placeholder message: command 0, packs to a zero-length array and ignores any input.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

public class NothingPacket implements IPacket {
    @Override
    public int getCmd() {
        return 0;
    }

    @Override
    public byte[] pack() {
        return new byte[0];
    }

    @Override
    public void unpack(final byte[] value) {

    }
}
