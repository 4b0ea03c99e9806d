/*
 * Builds a three-byte message: the command byte, a fixed 0x01 and the stick value; nothing is
 * parsed back.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

public class HostMouseMappingPacket implements IPacket {
    private int cmd;

    private int stick;


    /**
     * Leaves both cmd and stick at 0; stick has no setter, so only the other constructor can set
     * it.
     */
    public HostMouseMappingPacket() {
    }

    /**
     * Fixes the command byte at 0x44.
     */
    public HostMouseMappingPacket(int stick) {
        this.cmd = 0x44;
        this.stick = stick;
    }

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
        bos.write(0x01);
        bos.write(stick);
        return bos.toByteArray();
    }

    @Override
    public void unpack(final byte[] value) {

    }


}
