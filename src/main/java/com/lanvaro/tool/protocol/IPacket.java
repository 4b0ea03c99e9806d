/*
 * Common shape of every message: a command id, pack to bytes, unpack from received bytes.
 */
package com.lanvaro.tool.protocol;

public interface IPacket {
    int getCmd();
    byte[] pack();
    void unpack(final byte[] value);
}
