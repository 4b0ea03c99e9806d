/*
 * Chooses a packet class for an incoming report from its first byte. getReportId reads that byte
 * as unsigned, and parse switches on it to return a new instance or null. Only the first byte is
 * used here; the rest of the data is not handed to the packet.
 */
package com.lanvaro.tool.service;

import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.protocol.packet.GamepadAssistShootPacket;
import com.lanvaro.tool.protocol.packet.GamepadButtonPacket;
import com.lanvaro.tool.protocol.packet.GamepadMacroPacket;
import com.lanvaro.tool.protocol.packet.GamepadNotifyPacket;
import com.lanvaro.tool.protocol.packet.GamepadSaveFlashPacket;
import com.lanvaro.tool.protocol.packet.GamepadStickPacket;
import com.lanvaro.tool.protocol.packet.HostClearMappingPacket;
import com.lanvaro.tool.protocol.packet.HostKeyMappingPacket;
import com.lanvaro.tool.protocol.packet.HostMouseMappingPacket;
import com.lanvaro.tool.protocol.packet.KeyRepeatPacket;
import com.lanvaro.tool.protocol.packet.KeySettingPacket;
import com.lanvaro.tool.protocol.packet.MacroBtnPacket;
import com.lanvaro.tool.protocol.packet.MousePacket;
import com.lanvaro.tool.protocol.packet.NothingPacket;
import com.lanvaro.tool.protocol.packet.NotifyKeyboard;
import com.lanvaro.tool.protocol.packet.NotifyMouse;
import com.lanvaro.tool.protocol.packet.NotifyPointerMode;
import com.lanvaro.tool.protocol.packet.OtaFilePacket;
import com.lanvaro.tool.protocol.packet.OtaStartPacket;
import com.lanvaro.tool.protocol.packet.ReadMode;
import com.lanvaro.tool.protocol.packet.ReadVersion;
import com.lanvaro.tool.protocol.packet.ShootAssistPacket;
import com.lanvaro.tool.protocol.packet.WriteClearTouch;
import com.lanvaro.tool.protocol.packet.WriteScreenInfo;

/**
 * 功能: 数据包解析类
 */
public class PacketParser {

    /**
     * The 0xff mask turns the signed Java byte into 0–255, e.g. byte 0x81 (−127) becomes 129, the
     * GamepadNotifyPacket id; −1 marks null or empty input and matches no case.
     */
    public static int getReportId(byte[] data) {
        if (data != null && data.length > 0)
            return data[0] & 0xff;
        return -1;
    }

    public static IPacket parse(byte[] data) {

        IPacket packet = null;
        int reportId = getReportId(data);

        // Any id without a case, such as −1, 38, 70 or 255, leaves packet null, and null is
        // returned.
        switch (reportId) {
            case 0:
                packet = new NothingPacket();
                break;
            case 1:
                packet = new NotifyKeyboard();
                break;
            case 2:
                packet = new NotifyMouse();
                break;
            case 3:
                packet = new NotifyPointerMode();
                break;
            case 32:
                packet = new ReadVersion();
                break;
            case 33:
                packet = new ReadMode();
                break;
            case 34:
                packet = new WriteScreenInfo();
                break;
            // Two ids share one class; parse passes no id to the constructor, and the same holds
            // for 49/50 and the host key range.
            case 35:
            case 36:
                packet = new KeySettingPacket();
                break;
            case 37:
                packet = new MousePacket();
                break;
            case 39:
                packet = new WriteClearTouch();
                break;
            case 40:
                packet = new OtaStartPacket();
                break;
            case 41:
                packet = new OtaFilePacket();
                break;
            case 42:
                packet = new KeyRepeatPacket();
                break;
            case 48:
                packet = new ShootAssistPacket();
                break;
            // 49 and 50 equal the 0x31 and 0x32 commands that SendSettingsDelegate uses for macro
            // steps.
            case 49:
            case 50:
                packet = new MacroBtnPacket();
                break;

            // Host key mappings cover 64–67 and 71–74; 68 and 69 have their own classes, and 70
            // gives null.
            case 64:
            case 65:
            case 66:
            case 67:
            case 71:
            case 72:
            case 73:
            case 74:
                packet = new HostKeyMappingPacket();
                break;
            case 68:
                packet = new HostMouseMappingPacket();
                break;
            case 69:
                packet = new HostClearMappingPacket();
                break;

            // Ids from 128 up can match only because of the 0xff mask; without it these bytes
            // would be negative. Case order is irrelevant: 254 precedes 149.
            case 129:
                packet = new GamepadNotifyPacket();
                break;
            case 147:
                packet = new GamepadButtonPacket();
                break;
            case 254:
                packet = new GamepadSaveFlashPacket();
                break;
            case 149:
                packet = new GamepadStickPacket();
                break;
            case 150:
                packet = new GamepadAssistShootPacket();
                break;
            case 151:
                packet = new GamepadMacroPacket();
                break;
        }
        return packet;
    }
}
