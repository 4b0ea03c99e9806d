/*
 * Builds one file-data frame for an over-the-air transfer. pack() writes the command byte (0x29
 * unless setCmd changes it), then the packet index as two little-endian bytes, then every byte of
 * data. unpack ignores its input, so this packet is only sent.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** <p>// 传输文件数据包
 uint8 cmd;
 uint16 index; //包序号(小端)
 uint8 data[]; //文件数据内容
 */
public class OtaFilePacket implements IPacket {

  private int cmd = 0x29;
  private int index;
  private byte[] data;

  public OtaFilePacket() {
  }

  public OtaFilePacket(int index, byte[] data) {
    this();
    this.index = index;
    this.data = data;
  }

  public void setCmd(int cmd) {
    this.cmd = cmd;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public byte[] getData() {
    return data;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  @Override
  public int getCmd() {
    return cmd;
  }

  @Override
  public byte[] pack() {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bos.write(cmd);
    // Only the low 16 bits of index are sent. Index 0x1234 gives bytes 0x34, 0x12, and index 70000
    // wraps to 4464.
    bos.write((byte) (index & 0xFF));
    bos.write((byte) ((index >> 8) & 0xFF));
    // data must be set before pack(); a null array throws NullPointerException here.
    bos.write(data, 0, data.length);
    return bos.toByteArray();
  }

  @Override
  public void unpack(byte[] value) {
  }

  @Override
  public String toString() {
    return "OtaFilePacket{" +
        "cmd=" + cmd +
        ", index=" + index +
        ", data=" + Arrays.toString(data) +
        '}';
  }
}
