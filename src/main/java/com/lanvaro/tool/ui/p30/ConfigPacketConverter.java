/*
 * Turns a saved layout into an ordered LinkedList of device packets, where list order is send
 * order. Both converters first queue a clear-touch packet and a screen-info packet built from the
 * current screen size, so a null input still yields those two. The P30 path then adds sticks,
 * buttons and macros and ends with a save-flash packet. The K30 path adds dpad, mouse, keys,
 * repeats and macros, with no save-flash packet. The methods are static and keep no state, and the
 * result fits ConfigPacketSender.start, which takes any Queue.
 */
package com.lanvaro.tool.ui.p30;

import android.graphics.Point;

import com.lanvaro.tool.app.PxnApp;
import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.protocol.packet.GamepadAssistShootPacket;
import com.lanvaro.tool.protocol.packet.GamepadButtonPacket;
import com.lanvaro.tool.protocol.packet.GamepadMacroPacket;
import com.lanvaro.tool.protocol.packet.GamepadSaveFlashPacket;
import com.lanvaro.tool.protocol.packet.GamepadStickPacket;
import com.lanvaro.tool.protocol.packet.KeyRepeatPacket;
import com.lanvaro.tool.protocol.packet.KeySettingPacket;
import com.lanvaro.tool.protocol.packet.MacroBtnPacket;
import com.lanvaro.tool.protocol.packet.MousePacket;
import com.lanvaro.tool.protocol.packet.ShootAssistPacket;
import com.lanvaro.tool.protocol.packet.WriteClearTouch;
import com.lanvaro.tool.protocol.packet.WriteScreenInfo;
import com.lanvaro.tool.tools.ScreenUtil;
import com.lanvaro.tool.ui.widget.ConfigSettings;
import com.lanvaro.tool.ui.widget.DpadSetting;
import com.lanvaro.tool.ui.widget.KeySetting;
import com.lanvaro.tool.ui.widget.MacroSetting;
import com.lanvaro.tool.ui.widget.MouseSetting;

import java.util.LinkedList;
import java.util.List;

public class ConfigPacketConverter {

    /**
     * Sections are queued in a fixed order: sticks, then buttons, then macros, and a null list
     * skips its section. Example: two sticks, three buttons (one with action 16) and a null macro
     * list give 2 + 2 + (3 + 1) + 1 = 9 packets. That count includes the two leading packets and
     * the final save-flash.
     */
    public static LinkedList<IPacket> convertFromP30Config(ConfigProperties config) {
        LinkedList<IPacket> sendQueue = new LinkedList<>();


        // 清除自定义按键设置
        IPacket writeClearTouchPacket = new WriteClearTouch();
        // Being first in the queue, this is sent before any layout packet; moving it later would
        // clear what had just been sent.
        sendQueue.offer(writeClearTouchPacket);

        // 发送屏幕信息
        Point screenSize = ScreenUtil.getScreenSize(PxnApp.getInstance());
        // The size is read each time the method runs, so the packet reflects the display at
        // conversion time; the third argument is always 0 here.
        IPacket writeScreenInfoPacket = new WriteScreenInfo(screenSize.x, screenSize.y, 0);
        sendQueue.offer(writeScreenInfoPacket);

        // A null config stops after the two leading packets, so no save-flash packet is queued.
        if (config == null) {
            return sendQueue;
        }

        // Each entry's fields are copied one to one into its own packet; a null entry in the list
        // would throw NullPointerException at its first getter.
        if (config.getSticks() != null) {
            for (StickProperty stickProperty : config.getSticks()) {
                GamepadStickPacket packet = new GamepadStickPacket();
                packet.setStick(stickProperty.getStick());
                packet.setAction(stickProperty.getAction());
                packet.setX(stickProperty.getX());
                packet.setY(stickProperty.getY());
                packet.setDelay(stickProperty.getAxleDelay());
                packet.setScope(stickProperty.getAxleScope());
                packet.setReleaseRadius(stickProperty.getAxleReleaseRadius());
                packet.setShieldTime(stickProperty.getAxleShieldTime());
                packet.setDoubleCode(stickProperty.getAxleDoubleScopeButton());
                packet.setSensitivity(stickProperty.getMoveSensitivity());
                packet.setRange(stickProperty.getMoveDistance());
                sendQueue.offer(packet);
            }
        }

        // Two distances go to different fields: the stick move distance fills range and the plain
        // move distance fills distance, so swapping them changes what the device receives.
        if (config.getButtons() != null) {
            for (ButtonProperty buttonProperty : config.getButtons()) {
                GamepadButtonPacket packet = new GamepadButtonPacket();
                packet.setCode(buttonProperty.getCode());
                packet.setAction(buttonProperty.getAction());
                packet.setIndex(buttonProperty.getIndex());
                packet.setX(buttonProperty.getX());
                packet.setY(buttonProperty.getY());
                packet.setHitsCount(buttonProperty.getHitsCount());
                packet.setAxleStick(buttonProperty.getAxleStick());
                packet.setDelay(buttonProperty.getStickAxleDelay());
                packet.setScope(buttonProperty.getStickAxleScope());
                packet.setMoveStick(buttonProperty.getMoveStick());
                packet.setSensitivity(buttonProperty.getStickMoveSensitivity());
                packet.setRange(buttonProperty.getStickMoveDistance());
                packet.setDuration(buttonProperty.getMoveDuration());
                packet.setDistance(buttonProperty.getMoveDistance());
                sendQueue.offer(packet);

                // The assist packet carries only the speed and is queued right after the button
                // packet it belongs to, so the pair stays adjacent in the send order; other
                // actions add nothing.
                if (buttonProperty.getAction() == 16) {// 辅助按钮需再发一次参数
                    GamepadAssistShootPacket shootPacket = new GamepadAssistShootPacket();
                    shootPacket.setSpeed(buttonProperty.getAssistSpeed());
                    sendQueue.offer(shootPacket);
                }
            }
        }
        // The macro id is copied from each property as stored, unlike the K30 path, which numbers
        // macro groups by list position.
        if (config.getMacros() != null) {
            for (MacroProperty macroProperty : config.getMacros()) {
                GamepadMacroPacket packet = new GamepadMacroPacket();
                packet.setCode(macroProperty.getCode());
                packet.setAction(macroProperty.getAction());
                packet.setId(macroProperty.getId());
                packet.setIndex(macroProperty.getIndex());
                packet.setX(macroProperty.getX());
                packet.setY(macroProperty.getY());
                packet.setDelay(macroProperty.getDelay());
                packet.setDuration(macroProperty.getDuration());
                packet.setAxleStick(macroProperty.getAxleStick());
                packet.setScope(macroProperty.getAxleScope());
                packet.setMoveStick(macroProperty.getMoveStick());
                packet.setRange(macroProperty.getMoveRange());
                packet.setDistance(macroProperty.getDistance());
                sendQueue.offer(packet);
            }
        }
        // Queued last, after every layout packet, so the flash write follows the whole layout; it
        // is only reached when config is not null.
        IPacket writeFlashPacket = new GamepadSaveFlashPacket();
        sendQueue.offer(writeFlashPacket);

        return sendQueue;
    }

    // 从 K30 配置转换成数据包
    public static LinkedList<IPacket> convertFromK30Config(ConfigSettings configSettings) {
        // Builds the same two leading packets, then dpad, mouse, single keys, repeat keys and
        // macros in that order. Null sections are skipped, and unlike the P30 path no save-flash
        // packet is appended. Example: a dpad, a mouse with speed 0 and one repeat group of three
        // entries give 2 + 4 + 1 + 2 = 9 packets.
        LinkedList<IPacket> sendQueue = new LinkedList<>();

        // 清除自定义按键设置
        IPacket writeClearTouchPacket = new WriteClearTouch();
        sendQueue.offer(writeClearTouchPacket);

        // 发送屏幕信息
        Point screenSize = ScreenUtil.getScreenSize(PxnApp.getInstance());
        IPacket writeScreenInfoPacket = new WriteScreenInfo(screenSize.x, screenSize.y, 0);
        sendQueue.offer(writeScreenInfoPacket);

        // A null settings object yields just the clear-touch and screen-info packets.
        if (configSettings == null) {
            return sendQueue;
        }

        // All four directions share the dpad centre and radius. They differ in key code and in the
        // type values 5, 6, 7 and 8 for up, down, left and right. The last argument is true when
        // the key's from value is 1. Each direction key getter must return non-null, or getCode
        // throws NullPointerException before anything is queued for the dpad.
        if (configSettings.getDpadSetting() != null) {
            DpadSetting dpadSetting = configSettings.getDpadSetting();

            KeySettingPacket upKeySettingPacket = new KeySettingPacket(
                    dpadSetting.getKeyUp().getCode(),
                    5,
                    dpadSetting.getX(),
                    dpadSetting.getY(),
                    dpadSetting.getRadius(),
                    dpadSetting.getKeyUp().getFrom() == 1
            );
            KeySettingPacket downKeySettingPacket = new KeySettingPacket(
                    dpadSetting.getKeyDown().getCode(),
                    6,
                    dpadSetting.getX(),
                    dpadSetting.getY(),
                    dpadSetting.getRadius(),
                    dpadSetting.getKeyDown().getFrom() == 1
            );
            KeySettingPacket leftKeySettingPacket = new KeySettingPacket(
                    dpadSetting.getKeyLeft().getCode(),
                    7,
                    dpadSetting.getX(),
                    dpadSetting.getY(),
                    dpadSetting.getRadius(),
                    dpadSetting.getKeyLeft().getFrom() == 1
            );
            KeySettingPacket rightKeySettingPacket = new KeySettingPacket(
                    dpadSetting.getKeyRight().getCode(),
                    8,
                    dpadSetting.getX(),
                    dpadSetting.getY(),
                    dpadSetting.getRadius(),
                    dpadSetting.getKeyRight().getFrom() == 1
            );

            sendQueue.offer(upKeySettingPacket);
            sendQueue.offer(downKeySettingPacket);
            sendQueue.offer(leftKeySettingPacket);
            sendQueue.offer(rightKeySettingPacket);
        }

        if (configSettings.getMouseSetting() != null) {
            MouseSetting mouseSetting = configSettings.getMouseSetting();

            MousePacket mousePacket = new MousePacket(
                    mouseSetting.getX(),
                    mouseSetting.getY(),
                    mouseSetting.getSensitivity(),
                    mouseSetting.getWidth(),
                    mouseSetting.getHeight()
            );
            sendQueue.offer(mousePacket);

            // A shoot-assist packet follows the mouse packet only for a positive speed; 0 or a
            // negative speed adds nothing.
            if (mouseSetting.getSpeed() > 0) {

                ShootAssistPacket shootAssistPacket = new ShootAssistPacket(mouseSetting.getSpeed());
                sendQueue.offer(shootAssistPacket);
            }

        }

        if (configSettings.getKeySettings() != null) {
            for (KeySetting keySetting : configSettings.getKeySettings()) {
                // Single keys use the eight-argument constructor with sensitivity, width and
                // height, where the dpad uses the six-argument form with a radius. The key type
                // comes from the setting instead of a fixed value.
                KeySettingPacket keySettingPacket = new KeySettingPacket(
                        keySetting.getKey().getCode(),
                        keySetting.getType(),
                        keySetting.getX(),
                        keySetting.getY(),
                        keySetting.getSensitivity(),
                        keySetting.getWidth(),
                        keySetting.getHeight(),
                        keySetting.getKey().getFrom() == 1
                );
                sendQueue.offer(keySettingPacket);
            }
        }

        if (configSettings.getRepeatsSettings() != null) {
            for (List<KeySetting> keySettingList : configSettings.getRepeatsSettings()) {
                // Each repeat group needs at least two entries: the first supplies the key packet
                // and the keycode, the second supplies the second point. get(1) throws
                // IndexOutOfBoundsException on a one-entry group, and get(0) on an empty one.
                KeySetting keySetting = keySettingList.get(0);

                KeySettingPacket keySettingPacket = new KeySettingPacket(
                        keySetting.getKey().getCode(),
                        keySetting.getType(),
                        keySetting.getX(),
                        keySetting.getY(),
                        keySetting.getSensitivity(),
                        keySetting.getWidth(),
                        keySetting.getHeight(),
                        keySetting.getKey().getFrom() == 1
                );
                KeyRepeatPacket keyRepeatPacket = new KeyRepeatPacket();
                keyRepeatPacket.setKeycode(keySetting.getKey().getCode());
                keyRepeatPacket.setX2(keySettingList.get(1).getX());
                keyRepeatPacket.setY2(keySettingList.get(1).getY());

                // A third point is set only when the group has exactly three entries; with four or
                // more, nothing past the second point is copied.
                if (keySettingList.size() == 3) {
                    keyRepeatPacket.setX3(keySettingList.get(2).getX());
                    keyRepeatPacket.setY3(keySettingList.get(2).getY());
                }

                sendQueue.offer(keySettingPacket);
                sendQueue.offer(keyRepeatPacket);
            }
        }

        if (configSettings.getMacrosSettings() != null) {
            // The outer index becomes every packet's id, so all entries of the second group are
            // sent with id 1; the step index within a group comes from the setting itself.
            for (int i = 0; i < configSettings.getMacrosSettings().size(); i++) {
                List<MacroSetting> macroSettingList = configSettings.getMacrosSettings().get(i);
                for (MacroSetting macroSetting : macroSettingList) {

                    // The constructor gets 49 when the key's from value is 1 and 50 otherwise, the
                    // same from test that sets the boolean flag on key packets.
                    MacroBtnPacket packet = new MacroBtnPacket(
                            macroSetting.getKey().getFrom() == 1 ?
                                    49
                                    : 50);

                    packet.setKeycode(macroSetting.getKey().getCode());
                    packet.setAction(macroSetting.getAction());
                    packet.setId(i);
                    packet.setIndex(macroSetting.getIndex());
                    packet.setX(macroSetting.getX());
                    packet.setY(macroSetting.getY());
                    packet.setDelay(macroSetting.getDelay());
                    packet.setDuration(macroSetting.getDuration());
                    packet.setDistance(macroSetting.getDistance());
                    sendQueue.offer(packet);
                }
            }
        }

        return sendQueue;
    }
}
