/*
 * Builds the frame that announces a file's size before an over-the-air transfer. pack() writes the
 * command byte (0x28 by default) and then len as four little-endian bytes, so the result is always
 * five bytes long. unpack does nothing.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;

/**
 * <p>// 用于传输文件长度
 uint8 cmd;
 uint32 len; //文件大小(小端)
 */
public class OtaStartPacket implements IPacket {

  private int cmd = 0x28;
  private int len;

  public OtaStartPacket() {
  }

  public OtaStartPacket(int len) {
    this();
    this.len = len;
  }

  public void setCmd(int cmd) {
    this.cmd = cmd;
  }

  public int getLen() {
    return len;
  }

  public void setLen(int len) {
    this.len = len;
  }

  @Override
  public int getCmd() {
    return cmd;
  }

  @Override
  public byte[] pack() {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bos.write(cmd);
    // The least significant byte goes first, so len 70000 (0x00011170) is written as 0x70, 0x11,
    // 0x01, 0x00.
    bos.write((byte) (len & 0xFF));
    bos.write((byte) ((len >> 8) & 0xFF));
    bos.write((byte) ((len >> 16) & 0xFF));
    bos.write((byte) ((len >> 24) & 0xFF));
    return bos.toByteArray();
  }

  @Override
  public void unpack(byte[] value) {
  }

  @Override
  public String toString() {
    return "OtaStartPacket{" +
        "cmd=" + cmd +
        ", len=" + len +
        '}';
  }
}
