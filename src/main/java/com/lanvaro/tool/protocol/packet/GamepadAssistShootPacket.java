/*
 * Builds a three-byte message: the command byte (0x96 unless setCmd changes it), a fixed 0x01,
 * then the speed. Nothing is parsed back.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

public class GamepadAssistShootPacket implements IPacket
{
    private int cmd = 0x96;
    private int speed;

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(cmd);
        bos.write(0x01);
        // Only the low 8 bits of speed are sent, so 300 goes out as 0x2C (300 - 256 = 44).
        bos.write(speed);
        return bos.toByteArray();
    }

    @Override
    public void unpack(final byte[] value) {

    }
}
