/*
 * Reports whether a device name matches a supported device. The name must start with the name of a
 * SupportDevice entry, and both sides are upper-cased so the match ignores case.
 */
package com.lanvaro.tool.tools;

import android.text.TextUtils;

import com.lanvaro.tool.constant.SupportDevice;

/**
 * DeviceUtils 是一个工具类，用于判断设备是否是受支持的设备
 */
public class DeviceUtils {

    /**
     * 判断设备是否是受支持的设备
     *
     * @param deviceName 设备名称
     * @return true 如果设备是受支持的设备，否则 false
     */
    public static boolean isSupportDevice(String deviceName) {
        // Null or empty names are never supported.
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }
        for (SupportDevice supportDevice : SupportDevice.values()) {
            if (deviceName.toUpperCase().startsWith(supportDevice.getName().toUpperCase())) {
                return true;
            }
        }
        return false;
    }
}
