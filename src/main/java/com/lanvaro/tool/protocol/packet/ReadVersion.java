package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Asks the device for its firmware version. The reply read back is cmd then the version as 16-bit
 * little endian, so 12 00 is version 0x0012.
 */
public class ReadVersion implements IPacket {
    private int cmd = 0x20;
    private int version;

    @Override
    public int getCmd() {
        return cmd;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(cmd);
        return bos.toByteArray();
    }

    @Override
    public void unpack(final byte[] value) {
        // A missing high byte reads as -1 and is taken as 0.
        ByteArrayInputStream bis = new ByteArrayInputStream(value);
        cmd = bis.read();
        version = Math.max(bis.read(), 0) | (Math.max(bis.read(), 0) << 8);
    }

    @Override
    public String toString() {
        return "ReadVersion{" +
                "cmd=" + cmd +
                ", version=" + version +
                '}';
    }
}
