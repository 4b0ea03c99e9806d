/*
 * Gives every IDeviceObserver callback an empty body, so a subclass overrides only the events it
 * cares about and ignores the rest. An instance is registered through DeviceHelper.subscribe.
 */
package com.lanvaro.tool.service;

import com.lanvaro.tool.protocol.IPacket;

public class DeviceObserver implements IDeviceObserver {

    @Override
    public void onServiceBind() {

    }

    @Override
    public void onScanResult(int result, String address, String name) {

    }

    @Override
    public void onDeviceBond(int result) {

    }

    @Override
    public void onConnectionChange(int state, String address, String name) {

    }

    @Override
    public void onWrite(int status, IPacket packet) {

    }

    @Override
    public void onRead(int status, IPacket packet) {

    }

    @Override
    public void onNotify(IPacket packet) {

    }
}
