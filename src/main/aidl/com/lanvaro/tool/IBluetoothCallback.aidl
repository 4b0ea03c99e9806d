package com.lanvaro.tool;

interface IBluetoothCallback {
    void onScanResult(int result, String address, String name);
    void onDeviceBond(int result);
    void onConnectionChange(int state, String address, String name);
    void onWrite(int status, in byte[] data);
    void onRead(int status, in byte[] data);
    void onNotify(in byte[] data);
}
