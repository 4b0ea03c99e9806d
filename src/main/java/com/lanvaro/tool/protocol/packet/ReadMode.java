package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Asks the device for its mode. The reply read back is cmd then mode: 1 Android, 2 iOS, 3 HID,
 * 4 console, 255 update.
 */
public class ReadMode implements IPacket {
    private int cmd = 0x21;
    private int mode;

    @Override
    public int getCmd() {
        return cmd;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(cmd);
        return bos.toByteArray();
    }

    @Override
    public void unpack(final byte[] value) {
        ByteArrayInputStream bis = new ByteArrayInputStream(value);
        cmd = bis.read();
        mode = bis.read();
    }

    @Override
    public String toString() {
        return "ReadMode{" +
                "cmd=" + cmd +
                ", mode=" + mode +
                '}';
    }
}
