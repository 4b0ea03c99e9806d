package com.lanvaro.tool;

import com.lanvaro.tool.IBluetoothCallback;

interface IBluetoothCommand {
    void bind(IBluetoothCallback callback);
    void startScan();
    void stopScan();
    void connect(String address);
    void disconnect(String address);
    boolean createBond(String address);
    boolean removeBond(String address);
    void write(in byte[] data);
    void read();
}
