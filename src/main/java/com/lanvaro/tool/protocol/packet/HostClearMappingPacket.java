/*
 * Builds a two-byte message of the command byte and the host value; incoming bytes are ignored.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

public class HostClearMappingPacket implements IPacket {
    private int cmd;
   
    private int host;

    /**
     * Leaves cmd at 0, so setCmd must be called before pack to get a non-zero command byte.
     */
    public HostClearMappingPacket() {
    }

    /**
     * Fixes the command byte at 0x45.
     */
    public HostClearMappingPacket(int host) {
        this.cmd = 0x45;
        this.host = host;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    public int getHost() {
        return host;
    }

    public void setHost(int host) {
        this.host = host;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(cmd);
        // Only the low 8 bits of host are sent.
        bos.write(host);
        return bos.toByteArray();
    }

    @Override
    public void unpack(final byte[] value) {

    }


}
