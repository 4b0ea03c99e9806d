/*
 * Encodes screen geometry as a seven-byte frame: the command byte (0x22 by default), yAxis and
 * xAxis as 16-bit little-endian values, then one byte each for rotated and projected. Callers may
 * change any field through the setters before pack(). unpack reads nothing.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

public class WriteScreenInfo implements IPacket {

    private int cmd = 0x22;

    private int xAxis;
    private int yAxis;
    private int rotated;
    private int projected;

    public WriteScreenInfo() {
    }

    /**
     * projected is not set here, so it stays 0 unless setProjected is called.
     */
    public WriteScreenInfo(int xAxis, int yAxis, int rotated) {
        this();
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        this.rotated = rotated;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(cmd);
        // yAxis goes out before xAxis. With xAxis 1920 and yAxis 1080, the bytes after the command
        // are 0x38 0x04 0x80 0x07.
        bos.write((byte) (yAxis & 0xFF));
        bos.write((byte) ((yAxis >> 8) & 0xFF));
        bos.write((byte) (xAxis & 0xFF));
        bos.write((byte) ((xAxis >> 8) & 0xFF));
        // rotated and projected each keep only their low byte.
        bos.write(rotated);
        bos.write(projected);
        return bos.toByteArray();
    }

    @Override
    public void unpack(byte[] value) {
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getxAxis() {
        return xAxis;
    }

    public void setxAxis(int xAxis) {
        this.xAxis = xAxis;
    }

    public int getyAxis() {
        return yAxis;
    }

    public void setyAxis(int yAxis) {
        this.yAxis = yAxis;
    }

    public int getRotated() {
        return rotated;
    }

    public void setRotated(int rotated) {
        this.rotated = rotated;
    }

    public int getProjected() {
        return projected;
    }

    public void setProjected(int projected) {
        this.projected = projected;
    }
}
