/*
 * Fixed Bluetooth GATT UUIDs for the device's service, its notify and communication
 * characteristics, and a descriptor.
 */
package com.lanvaro.tool.constant;

import java.util.UUID;

public interface UUIDs {

    UUID DEVICE_SERVICE = UUID.fromString("00008080-0000-1000-8000-00805f9b34fb");
    UUID DEVICE_NOTIFY_CHARACTERISTIC = UUID.fromString("00008081-0000-1000-8000-00805f9b34fb");
    UUID DEVICE_COMMUNICATION_CHARACTERISTIC = UUID.fromString("00008082-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, written by a GATT
     * client to enable notifications or indications.
     */
    UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

}
