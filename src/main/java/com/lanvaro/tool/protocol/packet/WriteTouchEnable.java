/*
 * Encodes a two-byte touch command: the command byte (0x26 by default) followed by a flag byte
 * derived from pause. unpack does nothing.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

public class WriteTouchEnable implements IPacket {

    private int cmd = 0x26;

    private boolean pause;

    public WriteTouchEnable(boolean pause) {
        this.pause = pause;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(cmd);
        // The flag byte is 1 when pause is true and 2 when it is false, so it is never 0.
        bos.write(pause ? 1 : 2);
        return bos.toByteArray();
    }

    @Override
    public void unpack(byte[] value) {
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }
}
