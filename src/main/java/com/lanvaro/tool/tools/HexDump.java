package com.lanvaro.tool.tools;

public class HexDump {

    /**
     * Upper-case hex with no separators, so {0x0A, 0x1B} gives "0A1B".
     */
    public static String toHexString(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
