package com.lanvaro.tool.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

/**
 * Reaches the bond and connection calls that BluetoothDevice hides from the SDK.
 */
public class BluetoothUtil {

    /**
     * HID host, the profile that keyboards and gamepads connect through (hidden from the SDK).
     */
    private static final int PROFILE_HID_HOST = 4;

    public static boolean removeBond(BluetoothDevice device) {
        return invoke(device, "removeBond");
    }

    public static boolean isDeviceConnected(BluetoothDevice device) {
        return invoke(device, "isConnected");
    }

    public static boolean isBluetoothConnected(BluetoothAdapter adapter) {
        return adapter != null && adapter.isEnabled()
                && adapter.getProfileConnectionState(PROFILE_HID_HOST) == BluetoothProfile.STATE_CONNECTED;
    }

    private static boolean invoke(BluetoothDevice device, String method) {
        try {
            return (Boolean) BluetoothDevice.class.getMethod(method).invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
