/*
 * Parses a nine-byte gamepad state report into stick offsets and a list of pressed-button codes;
 * pack sends nothing. unpack reads the bytes in fixed order and hands the last three to a d-pad
 * helper and two bit-field helpers, which all append to the one pressCode list that unpack
 * recreates on each call. The list therefore reflects only the latest report, and its order is
 * d-pad codes first, then bits of the eighth byte, then bits of the ninth.
 */
package com.lanvaro.tool.protocol.packet;

import com.lanvaro.tool.protocol.IPacket;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class GamepadNotifyPacket implements IPacket {
    private int cmd;
    private int len;

    private int lsOffsetX;
    private int lsOffsetY;

    private int rsOffsetX;
    private int rsOffsetY;

    /**
     * Replaced by a new list on every unpack; null until unpack or setPressCode sets it.
     */
    private List<Integer> pressCode;

    @Override
    public int getCmd() {
        return 0;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getLsOffsetX() {
        return lsOffsetX;
    }

    public void setLsOffsetX(int lsOffsetX) {
        this.lsOffsetX = lsOffsetX;
    }

    public int getLsOffsetY() {
        return lsOffsetY;
    }

    public void setLsOffsetY(int lsOffsetY) {
        this.lsOffsetY = lsOffsetY;
    }

    public int getRsOffsetX() {
        return rsOffsetX;
    }

    public void setRsOffsetX(int rsOffsetX) {
        this.rsOffsetX = rsOffsetX;
    }

    public int getRsOffsetY() {
        return rsOffsetY;
    }

    public void setRsOffsetY(int rsOffsetY) {
        this.rsOffsetY = rsOffsetY;
    }

    public List<Integer> getPressCode() {
        return pressCode;
    }

    public void setPressCode(List<Integer> pressCode) {
        this.pressCode = pressCode;
    }

    @Override
    public byte[] pack() {
        return new byte[0];
    }

    @Override
    public void unpack(final byte[] value) {
        ByteArrayInputStream bis = new ByteArrayInputStream(value);
        cmd = bis.read();
        len = bis.read();
        // An X reading of exactly 127 is stored as 128 for both sticks; Y readings are kept as
        // read.
        lsOffsetX = bis.read();
        if (lsOffsetX == 127) {
            lsOffsetX = 128;
        }
        lsOffsetY = bis.read();

        rsOffsetX = bis.read();
        if (rsOffsetX == 127) {
            rsOffsetX = 128;
        }
        rsOffsetY = bis.read();

        pressCode = new ArrayList<>();
        // The seventh byte is a d-pad direction from 0 to 7; processDpad adds one or two codes for
        // it.
        int dpad = bis.read();
        processDpad(dpad);

        int byte7 = bis.read();
        processByte7((byte) byte7);

        int byte8 = bis.read();
        processByte8((byte) byte8);
    }

    /**
     * Maps eight directions onto codes 5 to 8: even values give one code, odd values give the two
     * neighbouring codes, so 3 adds 6 and 7 and 7 wraps round to add 8 and 5. Any value outside 0
     * to 7 adds nothing.
     */
    private void processDpad(int dpad) {
        switch (dpad) {
            case 0:
                pressCode.add(5);
                break;
            case 1:
                pressCode.add(5);
                pressCode.add(6);
                break;
            case 2:
                pressCode.add(6);
                break;
            case 3:
                pressCode.add(6);
                pressCode.add(7);
                break;
            case 4:
                pressCode.add(7);
                break;
            case 5:
                pressCode.add(7);
                pressCode.add(8);
                break;
            case 6:
                pressCode.add(8);
                break;
            case 7:
                pressCode.add(8);
                pressCode.add(5);
                break;
        }
    }

    /**
     * Bits 2 and 5 are skipped; the other bits add codes 1, 2, 3, 4, 9 and 10 in bit order.
     * Example: 0x41 sets bits 0 and 6, adding 1 then 9.
     */
    private void processByte7(byte byte7) {
        byte[] bits = byteToBits(byte7);
        if (bits[0] == 1) {
            pressCode.add(1);
        }
        if (bits[1] == 1) {
            pressCode.add(2);
        }
        if (bits[3] == 1) {
            pressCode.add(3);
        }
        if (bits[4] == 1) {
            pressCode.add(4);
        }
        if (bits[6] == 1) {
            pressCode.add(9);
        }
        if (bits[7] == 1) {
            pressCode.add(10);
        }
    }

    /**
     * Bits 0 to 6 add codes 11 to 17; bit 7 adds nothing. Example: 0x05 sets bits 0 and 2, adding
     * 11 then 13.
     */
    private void processByte8(byte byte8) {
        byte[] bits = byteToBits(byte8);
        if (bits[0] == 1) {
            pressCode.add(11);
        }
        if (bits[1] == 1) {
            pressCode.add(12);
        }
        if (bits[2] == 1) {
            pressCode.add(13);
        }
        if (bits[3] == 1) {
            pressCode.add(14);
        }
        if (bits[4] == 1) {
            pressCode.add(15);
        }
        if (bits[5] == 1) {
            pressCode.add(16);
        }
        if (bits[6] == 1) {
            pressCode.add(17);
        }
    }

    /**
     * Returns bit i at index i, least significant first. The mask after the shift removes sign
     * extension from negative bytes, so (byte) 0x80 gives 1 only at index 7.
     */
    private byte[] byteToBits(byte value) {
        byte[] result = new byte[8];
        for (int i = 0; i < 8; i++) {
            result[i] = (byte) (value >> i & 1);
        }
        return result;
    }
}
