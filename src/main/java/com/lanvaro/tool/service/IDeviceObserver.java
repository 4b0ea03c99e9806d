/*
 * Callbacks that DeviceHelper delivers on the main thread, one per message type. Packet arguments
 * are null when a write or read did not succeed.
 */
package com.lanvaro.tool.service;

import com.lanvaro.tool.protocol.IPacket;

public interface IDeviceObserver {

    void onServiceBind();

    void onScanResult(int result, String address, String name);

    void onDeviceBond(int result);

    void onConnectionChange(int state, String address, String name);

    void onWrite(int status, IPacket packet);

    void onRead(int status, IPacket packet);

    void onNotify(IPacket packet);
}
