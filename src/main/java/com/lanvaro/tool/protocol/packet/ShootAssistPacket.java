/*
 * Encodes a three-byte command that carries a speed value: the command byte (0x30 by default), a
 * constant 0x01, then speed. Nothing is decoded.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

public class ShootAssistPacket implements IPacket{

    private int cmd=0x30;
    private int speed;

    public ShootAssistPacket(){

    }
    public ShootAssistPacket(int speed){
        this.speed=speed;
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
        // write(int) keeps only the low eight bits, so speeds above 255 wrap; 300 is sent as 44.
        bos.write(speed);
        return bos.toByteArray();
    }

    @Override
    public void unpack(byte[] value) {

    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
