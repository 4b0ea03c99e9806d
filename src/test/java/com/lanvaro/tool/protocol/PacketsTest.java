/*
 * Checks the byte layout of outgoing frames, that each written frame parses back to its own class,
 * and how the mode and version replies are read. Each frame opens with its command byte, and its
 * fields follow in the order the expected arrays show.
 */
package com.lanvaro.tool.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lanvaro.tool.protocol.packet.GamepadMacroPacket;
import com.lanvaro.tool.protocol.packet.KeyRepeatPacket;
import com.lanvaro.tool.protocol.packet.MacroBtnPacket;
import com.lanvaro.tool.protocol.packet.ReadMode;
import com.lanvaro.tool.protocol.packet.ReadVersion;
import com.lanvaro.tool.service.PacketParser;

import org.junit.Test;

public class PacketsTest {

    @Test
    public void framesPackTheirFieldsInSetterOrderWithYBeforeXLittleEndian() {
        KeyRepeatPacket repeat = new KeyRepeatPacket();
        repeat.setKeycode(5);
        // Multi-byte values are written low byte first, and y comes before x. X2 0x0102 and Y2
        // 0x0304 come out as 04 03 02 01, and the four unset bytes stay 0.
        repeat.setX2(0x0102);
        repeat.setY2(0x0304);
        assertArrayEquals(new byte[]{0x2A, 5, 0x04, 0x03, 0x02, 0x01, 0, 0, 0, 0}, repeat.pack());

        // The constructor argument becomes the command byte. Here y 600 is written as 58 02 and x
        // 1920 as 80 07. Delay and distance take one byte each, while duration 1000 takes two, E8
        // 03.
        MacroBtnPacket macro = new MacroBtnPacket(0x32);
        macro.setKeycode(2);
        macro.setAction(3);
        macro.setId(1);
        macro.setIndex(4);
        macro.setX(1920);
        macro.setY(600);
        macro.setDelay(255);
        macro.setDuration(1000);
        macro.setDistance(100);
        assertArrayEquals(new byte[]{0x32, 2, 3, 1, 4, 0x58, 0x02, (byte) 0x80, 0x07, (byte) 0xFF, (byte) 0xE8, 0x03, 100}, macro.pack());

        GamepadMacroPacket gamepad = new GamepadMacroPacket();
        gamepad.setCode(18);
        gamepad.setAction(3);
        gamepad.setIndex(1);
        gamepad.setX(300);
        gamepad.setY(200);
        gamepad.setAxleStick(17);
        gamepad.setScope(150);
        byte[] frame = gamepad.pack();
        assertEquals(17, frame.length);
        // Only the first 14 of the 17 bytes are compared. y 200 is written as C8 00 and x 300 as
        // 2C 01, and the unset field after the action stays 0.
        assertArrayEquals(new byte[]{(byte) 0x97, 18, 3, 0, 1, (byte) 200, 0, 0x2C, 0x01, 0, 0, 17, (byte) 150, 0}, java.util.Arrays.copyOf(frame, 14));
    }

    @Test
    public void everyWrittenFrameParsesBackToItsOwnClass() {
        IPacket[] written = {new ReadMode(), new ReadVersion(), new KeyRepeatPacket(),
                new MacroBtnPacket(0x31), new MacroBtnPacket(0x32), new GamepadMacroPacket()};
        for (IPacket packet : written) {
            assertSame(packet.getClass(), PacketParser.parse(packet.pack()).getClass());
        }
    }

    @Test
    public void modeAndVersionRepliesAreUnpacked() {
        ReadMode mode = new ReadMode();
        // 0xFF reads back as 255, so the mode byte is taken unsigned.
        mode.unpack(new byte[]{0x21, (byte) 0xFF});
        assertEquals(255, mode.getMode());
        ReadVersion version = new ReadVersion();
        version.unpack(new byte[]{0x20, 0x19, 0x00});
        assertEquals(0x19, version.getVersion());
        version.unpack(new byte[]{0x20, 0x12});
        assertEquals(0x12, version.getVersion());
    }
}
