/*
 * Builds a four-byte message of command, code, type and gamepadCode, in that order; incoming bytes
 * are ignored.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

public class HostKeyMappingPacket implements IPacket {
    private int cmd;

    private int code;
    private int type;
    private int gamepadCode;

    /**
     * cmd stays 0 until setCmd is called; this class has no default command byte.
     */
    public HostKeyMappingPacket() {
    }

    /**
     * The command byte comes from the caller, unlike HostClearMappingPacket and
     * HostMouseMappingPacket, which fix it in their constructors.
     */
    public HostKeyMappingPacket(int cmd) {
        this.cmd = cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGamepadCode() {
        return gamepadCode;
    }

    public void setGamepadCode(int gamepadCode) {
        this.gamepadCode = gamepadCode;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(cmd);
        // Each field keeps only its low 8 bits, so a gamepadCode of 256 would be sent as 0.
        bos.write(code);
        bos.write(type);
        bos.write(gamepadCode);
        return bos.toByteArray();
    }

    @Override
    public void unpack(final byte[] value) {

    }


}
