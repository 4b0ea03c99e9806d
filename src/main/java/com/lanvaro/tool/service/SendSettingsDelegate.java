/*
 * Turns a ConfigSettings into an ordered list of device packets and writes them one at a time,
 * each next write issued from onPacketWrite when the previous one is reported as written.
 * sendSettings builds the list on a new thread, publishes it, resets index and asks DeviceHelper
 * to clear all keys. In onPacketWrite, a WriteClearTouch leads to a screen-info write, a
 * WriteScreenInfo to the first packet, and each settings packet to the next. When the list runs
 * out, or is empty at the clear step, Callback.onSendDone runs on the main thread.
 */
package com.lanvaro.tool.service;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvaro.tool.protocol.IPacket;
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

import java.util.ArrayList;
import java.util.List;

public class SendSettingsDelegate {

    /**
     * Invoked only through the main-looper handler, so onSendDone always runs on the main thread.
     */
    private Callback callback;

    public interface Callback {
        void onSendDone();
    }

    public SendSettingsDelegate(Callback callback) {
        this.callback = callback;
    }

    /**
     * This state is shared between SendThread and onPacketWrite. SendThread builds a new list and
     * puts it in place whole, so a second sendSettings call before onSendDone resets both and
     * restarts the chain.
     */
    private int index = 0;
    /**
     * volatile makes the list assigned on SendThread visible to the thread that later calls
     * onPacketWrite.
     */
    private volatile List<IPacket> packets = new ArrayList<>();

    /**
     * Returns at once; building the list and clearAllKeys happen on the new thread.
     */
    public void sendSettings(ConfigSettings settings) {
        new SendThread(settings).start();
    }

    private class SendThread extends Thread {

        private ConfigSettings settings;

        public SendThread(ConfigSettings settings) {
            this.settings = settings;
        }

        @Override
        public void run() {
            super.run();
            List<IPacket> packets = new ArrayList<>();

            if (settings != null) {

                // 4个摇杆按键设置
                if (settings.getDpadSetting() != null) {
                    // The four directions share the pad's X, Y and radius and differ only in key
                    // code and type argument 5–8; getFrom() == 1 becomes the constructor's
                    // boolean.
                    DpadSetting dpadSetting = settings.getDpadSetting();
                    KeySettingPacket dpadUp = new KeySettingPacket(dpadSetting.getKeyUp().getCode(), 5, dpadSetting.getX(), dpadSetting.getY(), dpadSetting.getRadius(), dpadSetting.getKeyUp().getFrom() == 1);
                    KeySettingPacket dpadDown = new KeySettingPacket(dpadSetting.getKeyDown().getCode(), 6, dpadSetting.getX(), dpadSetting.getY(), dpadSetting.getRadius(), dpadSetting.getKeyDown().getFrom() == 1);
                    KeySettingPacket dpadLeft = new KeySettingPacket(dpadSetting.getKeyLeft().getCode(), 7, dpadSetting.getX(), dpadSetting.getY(), dpadSetting.getRadius(), dpadSetting.getKeyLeft().getFrom() == 1);
                    KeySettingPacket dpadRight = new KeySettingPacket(dpadSetting.getKeyRight().getCode(), 8, dpadSetting.getX(), dpadSetting.getY(), dpadSetting.getRadius(), dpadSetting.getKeyRight().getFrom() == 1);
                    packets.add(dpadUp);
                    packets.add(dpadDown);
                    packets.add(dpadLeft);
                    packets.add(dpadRight);
                }

                // 鼠标灵敏度设置
                if (settings.getMouseSetting() != null) {
                    MouseSetting mouseSetting = settings.getMouseSetting();
                    MousePacket mousePacket = new MousePacket(mouseSetting.getX(), mouseSetting.getY(), mouseSetting.getSensitivity(), mouseSetting.getWidth(), mouseSetting.getHeight());
                    packets.add(mousePacket);
                    // A shoot-assist packet follows the mouse packet only for a positive speed;
                    // zero adds nothing.
                    if (mouseSetting.getSpeed() > 0) {
                        ShootAssistPacket shootAssistPacket = new ShootAssistPacket(mouseSetting.getSpeed());
                        packets.add(shootAssistPacket);
                    }
                }

                // 普通按键设置
                if (settings.getKeySettings() != null) {
                    for (KeySetting keySetting : settings.getKeySettings()) {
                        KeySettingPacket packet = new KeySettingPacket(keySetting.getKey().getCode(), keySetting.getType(), keySetting.getX(), keySetting.getY(), keySetting.getSensitivity(), keySetting.getWidth(), keySetting.getHeight(), keySetting.getKey().getFrom() == 1);
                        packets.add(packet);
                    }
                }

                // 连点设置
                if (settings.getRepeatsSettings() != null) {
                    for (List<KeySetting> settingList : settings.getRepeatsSettings()) {
                        // The group's first setting gives the key and touch area, the second the
                        // repeat's second point and an optional third the third point, so a group
                        // needs two entries or more; the key packet is queued before its repeat
                        // packet.
                        KeySetting keySetting = settingList.get(0);
                        KeySettingPacket packet = new KeySettingPacket(keySetting.getKey().getCode(), keySetting.getType(), keySetting.getX(), keySetting.getY(), keySetting.getSensitivity(), keySetting.getWidth(), keySetting.getHeight(), keySetting.getKey().getFrom() == 1);
                        KeyRepeatPacket keyRepeatPacket = new KeyRepeatPacket();
                        keyRepeatPacket.setKeycode(keySetting.getKey().getCode());
                        keyRepeatPacket.setX2(settingList.get(1).getX());
                        keyRepeatPacket.setY2(settingList.get(1).getY());
                        if (settingList.size() >= 3) {
                            keyRepeatPacket.setX3(settingList.get(2).getX());
                            keyRepeatPacket.setY3(settingList.get(2).getY());
                        }
                        packets.add(packet);
                        packets.add(keyRepeatPacket);
                    }
                }

                // 宏设置
                if (settings.getMacrosSettings() != null) {
                    for (int i=0; i<settings.getMacrosSettings().size(); i++) {
                        for (MacroSetting macroSetting : settings.getMacrosSettings().get(i)) {
                            // The command doubles as report id: 0x31 is 49 and 0x32 is 50. The id
                            // is the group's position, so steps of the first macro get id 0 and
                            // keep their own index.
                            int cmd = macroSetting.getKey().getFrom() == 1 ? 0x31 : 0x32;
                            MacroBtnPacket packet = new MacroBtnPacket(cmd);
                            packet.setKeycode(macroSetting.getKey().getCode());
                            packet.setAction(macroSetting.getAction());
                            packet.setId(i);
                            packet.setIndex(macroSetting.getIndex());
                            packet.setX(macroSetting.getX());
                            packet.setY(macroSetting.getY());
                            packet.setDelay(macroSetting.getDelay());
                            packet.setDuration(macroSetting.getDuration());
                            packet.setDistance(macroSetting.getDistance());
                            packets.add(packet);
                        }
                    }
                }
            }

            // The list is assigned only once complete, and its order is the order of writing;
            // clearAllKeys comes after packets and index are ready.
            SendSettingsDelegate.this.packets = packets;
            index = 0;
            DeviceHelper.getInstance().clearAllKeys();
        }
    }

    /**
     * index counts reported settings packets. With three packets: screen info writes [0]; [0]
     * makes index 1 and writes [1]; [1] makes 2 and writes [2]; [2] makes 3, equal to the size,
     * and onSendDone follows.
     */
    public void onPacketWrite(IPacket packet, Context context) {
        if (packet instanceof WriteScreenInfo) {
            DeviceHelper.getInstance().write(packets.get(0).pack());
        }
        if (packet instanceof WriteClearTouch) {
            // An empty list skips the screen info and finishes at once; otherwise the screen size
            // goes out with false as the third argument.
            if (packets.size() > 0) {
                Point point = ScreenUtil.getScreenSize(context);
                DeviceHelper.getInstance().sendScreenInfo(point.x, point.y, false);
            } else {
                handler.obtainMessage(0).sendToTarget();
            }
        }
        // Any of these five types advances the chain; other packet types are ignored here.
        if (packet instanceof KeySettingPacket || packet instanceof MousePacket || packet instanceof KeyRepeatPacket || packet instanceof MacroBtnPacket || packet instanceof ShootAssistPacket) {
            index ++;
            if (index < packets.size()) DeviceHelper.getInstance().write(packets.get(index).pack());
            if (index == packets.size()) handler.obtainMessage(0).sendToTarget();
        }
    }

    /**
     * The message's what value 0 is not read; the handler only moves onSendDone onto the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            callback.onSendDone();
        }
    };
}
