/*
 * Encodes a two-byte mode-change command: the command byte (0x3F unless setCmd replaces it)
 * followed by mode. unpack leaves the packet unchanged, so the packet is only used for sending.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

public class SwitchMode implements IPacket {
  private int cmd = 0x3F;

  private int mode;

  public SwitchMode() {
  }

  public SwitchMode(int mode) {
    this();
    this.mode = mode;
  }

  @Override
  public int getCmd() {
    return cmd;
  }

  public void setCmd(int cmd) {
    this.cmd = cmd;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  @Override
  public byte[] pack() {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bos.write(cmd);
    // Only the low byte of mode is written, so -1 becomes 0xFF and 256 becomes 0.
    bos.write(mode);
    return bos.toByteArray();
  }

  @Override
  public void unpack(byte[] value) {

  }

  @Override
  public String toString() {
    return "SwitchMode{" +
        "cmd=" + cmd +
        ", mode=" + mode +
        '}';
  }
}
