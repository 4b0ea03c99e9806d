/*
 * A process-wide singleton that binds to BluetoothService through AIDL, forwards commands to it
 * and passes its callbacks on to registered observers on the main thread. Commands go through
 * mCommand, which is set once the service connects; before that, or after it disconnects, each
 * command quietly does nothing. The Binder callback stub, proxy, turns raw bytes into packets,
 * updates the shared device state and posts a Message to the main-looper handler. That handler
 * delivers the event to a copy of the observer list. When a device connects, a ReadMode query runs
 * first and then a ReadVersion query, and each reply is polled for with one shared countdown
 * timer.
 */
package com.lanvaro.tool.service;

import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.lanvaro.tool.IBluetoothCallback;
import com.lanvaro.tool.IBluetoothCommand;
import com.lanvaro.tool.constant.BundleKey;
import com.lanvaro.tool.constant.DeviceCons;
import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.protocol.packet.OtaFilePacket;
import com.lanvaro.tool.protocol.packet.OtaStartPacket;
import com.lanvaro.tool.protocol.packet.ReadMode;
import com.lanvaro.tool.protocol.packet.ReadVersion;
import com.lanvaro.tool.protocol.packet.SwitchMode;
import com.lanvaro.tool.protocol.packet.WriteClearTouch;
import com.lanvaro.tool.protocol.packet.WriteScreenInfo;
import com.lanvaro.tool.protocol.packet.WriteTouchEnable;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DeviceHelper {
    /**
     * Message codes used by proxy to send and by handler to receive. Each code maps to one
     * IDeviceObserver method.
     */
    private static final int MSG_BIND = 0;
    private static final int MSG_SCAN = 1;
    private static final int MSG_BOND = 2;
    private static final int MSG_CONNECTION = 3;
    private static final int MSG_WRITE = 4;
    private static final int MSG_READ = 5;
    private static final int MSG_NOTIFY = 6;

    private ServiceConnection mConnection;
    /**
     * The remote command interface. It is null until onServiceConnected and again after
     * onServiceDisconnected, which is why every public command checks it first.
     */
    private IBluetoothCommand mCommand = null;
    /**
     * Set on STATE_CONNECTED and cleared on STATE_DISCONNECTED. isConnected and getDevice are both
     * derived from it.
     */
    private DeviceEntity device = null;
    /**
     * subscribe rejects duplicates. handleMessage loops over a copy, so an observer may subscribe
     * or unsubscribe from inside a callback without breaking the loop.
     */
    private List<IDeviceObserver> observers = new ArrayList<>();
    /**
     * Created on the first response poll and reused after that. onRead cancels it as soon as any
     * read result arrives.
     */
    private CountDownTimer mRespTimer;

    /**
     * Tied to the main looper, so every observer callback runs on the UI thread whichever Binder
     * thread produced the event.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            List<IDeviceObserver> copyList = new ArrayList<>(observers);
            for (IDeviceObserver observer : copyList) {
                // Message.getData creates an empty Bundle when none is set, so the bundle is never
                // null here. Missing keys read as 0 or null.
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case MSG_BIND:
                        observer.onServiceBind();
                        break;
                    case MSG_SCAN:
                        if (bundle != null) {
                            observer.onScanResult(bundle.getInt(BundleKey.SEARCH_STATE),
                                    bundle.getString(BundleKey.SEARCH_ADDRESS),
                                    bundle.getString(BundleKey.SEARCH_NAME));
                        }
                        break;
                    case MSG_BOND:
                        observer.onDeviceBond(msg.arg1);
                        break;
                    case MSG_CONNECTION:
                        if (bundle != null) {
                            observer.onConnectionChange(bundle.getInt(BundleKey.CONNECTION_STATE),
                                    bundle.getString(BundleKey.CONNECTION_ADDRESS),
                                    bundle.getString(BundleKey.CONNECTION_NAME));
                        }
                        break;
                    case MSG_WRITE:
                        // obj is null whenever the status was not GATT_SUCCESS, so observers must
                        // accept a null packet.
                        observer.onWrite(msg.arg1, (IPacket) msg.obj);
                        break;
                    case MSG_READ:
                        observer.onRead(msg.arg1, (IPacket) msg.obj);
                        break;
                    case MSG_NOTIFY:
                        observer.onNotify((IPacket) msg.obj);
                        break;
                }
            }
        }
    };

    /**
     * Each method turns its arguments into a Message, so observers are reached only through
     * handler on the main thread and never directly on the calling Binder thread.
     */
    private IBluetoothCallback proxy = new IBluetoothCallback.Stub() {
        @Override
        public void onScanResult(int result, String address, String name) throws RemoteException {
            Message msg = handler.obtainMessage(MSG_SCAN);
            Bundle bundle = msg.getData();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt(BundleKey.SEARCH_STATE, result);
            bundle.putString(BundleKey.SEARCH_ADDRESS, address);
            bundle.putString(BundleKey.SEARCH_NAME, name);
            msg.setData(bundle);
            msg.sendToTarget();
        }

        @Override
        public void onDeviceBond(int result) throws RemoteException {
            Message msg = handler.obtainMessage(MSG_BOND);
            msg.arg1 = result;
            msg.sendToTarget();
        }

        @Override
        public void onConnectionChange(int state, String address, String name) throws RemoteException {
            // A connect builds a new DeviceEntity from the reported name and at once starts the
            // mode-then-version query chain. The firmware fields stay 0 until those replies
            // arrive.
            if (state == BluetoothService.STATE_CONNECTED) {
                device = new DeviceEntity(address, name);
                loadMode();
            }
            // Any other state leaves device unchanged.
            if (state == BluetoothService.STATE_DISCONNECTED) {
                device = null;
            }
            // device is updated before this message is posted, so an observer handling this state
            // reads getDevice after the change.
            Message msg = handler.obtainMessage(MSG_CONNECTION);
            Bundle bundle = msg.getData();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt(BundleKey.CONNECTION_STATE, state);
            bundle.putString(BundleKey.CONNECTION_ADDRESS, address);
            bundle.putString(BundleKey.CONNECTION_NAME, name);
            msg.setData(bundle);
            msg.sendToTarget();
        }

        @Override
        public void onWrite(int status, byte[] data) throws RemoteException {
            IPacket packet = null;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Write results are parsed to find the packet type but are not unpacked, unlike
                // reads and notifications.
                packet = PacketParser.parse(data);
            }
            Message msg = handler.obtainMessage(MSG_WRITE);
            msg.arg1 = status;
            msg.obj = packet;
            msg.sendToTarget();
        }

        @Override
        public void onRead(int status, byte[] data) throws RemoteException {
            // The timer only exists once a response read has been scheduled
            if (mRespTimer != null) {
                // Any read result, success or failure, stops further polling for the pending
                // response.
                mRespTimer.cancel();
            }
            IPacket packet = null;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                packet = PacketParser.parse(data);
                if (packet != null) {
                    // unpack fills the packet's fields from the same bytes PacketParser used to
                    // pick its type.
                    packet.unpack(data);
                    Timber.d(packet.toString());
                }
            }
            // A mode reply starts the version query. After a connect the order is therefore:
            // ReadMode write, mode reply, ReadVersion write, version reply, with the one timer
            // restarted for the second step.
            if (packet instanceof ReadMode && device != null) {
                device.setFirmwareMode(((ReadMode) packet).getMode());
                loadVersion();
            }
            if (packet instanceof ReadVersion && device != null) {
                device.setFirmwareVer(((ReadVersion) packet).getVersion());
            }
            // Device state is updated before observers hear about the read, so an onRead handler
            // sees the new firmware mode or version in getDevice.
            Message msg = handler.obtainMessage(MSG_READ);
            msg.arg1 = status;
            msg.obj = packet;
            msg.sendToTarget();
        }

        @Override
        public void onNotify(byte[] data) throws RemoteException {
            // Notification bytes that PacketParser does not recognize are dropped without reaching
            // observers.
            IPacket packet = PacketParser.parse(data);
            if (packet != null) {
                packet.unpack(data);
                Message msg = handler.obtainMessage(MSG_NOTIFY);
                msg.obj = packet;
                msg.sendToTarget();
            }
        }
    };

    /**
     * Private, so the only instance is the one Holder creates.
     */
    private DeviceHelper() {
        initialize();
    }

    private void initialize() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // asInterface returns null only when the binder is null.
                mCommand = IBluetoothCommand.Stub.asInterface(iBinder);
                if (mCommand != null) {
                    try {
                        // proxy is registered before MSG_BIND is posted, so observers learn of the
                        // binding only once the service can already deliver callbacks. A
                        // RemoteException skips MSG_BIND entirely.
                        mCommand.bind(proxy);
                        handler.obtainMessage(MSG_BIND).sendToTarget();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    Timber.d("Service Binder is null.");
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Clearing the command turns every later call into a no-op until the service
                // reconnects. device is not cleared here.
                mCommand = null;
            }
        };
    }

    /**
     * The application context keeps the binding from being tied to an activity. BIND_AUTO_CREATE
     * creates BluetoothService if it is not running.
     */
    public void bindService(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), BluetoothService.class);
        context.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Context context) {
        // Android throws IllegalArgumentException if mConnection is not currently bound, so each
        // call must be paired with an earlier bindService.
        context.getApplicationContext().unbindService(mConnection);
    }

    public void subscribe(IDeviceObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unsubscribe(IDeviceObserver observer) {
        observers.remove(observer);
    }

    public void startScan() {
        if (mCommand == null) {
            return;
        }
        try {
            mCommand.startScan();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stopScan() {
        if (mCommand == null) {
            return;
        }
        try {
            mCommand.stopScan();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void connect(String address) {
        if (mCommand != null) {
            try {
                mCommand.connect(address);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void disconnect(String address) {
        if (mCommand != null) {
            try {
                mCommand.disconnect(address);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false both when the service reports failure and when it is unbound or the remote
     * call throws.
     */
    public boolean createBond(String address) {
        if (mCommand != null) {
            try {
                return mCommand.createBond(address);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean removeBond(String address) {
        if (mCommand != null) {
            try {
                return mCommand.removeBond(address);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void write(byte[] data) {
        if (mCommand == null) {
            return;
        }
        try {
            mCommand.write(data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The write runs at once on the caller's thread. The response poll is posted so that readResp
     * and its CountDownTimer are set up on the main looper thread.
     */
    public void writeWithResp(byte[] data) {
        write(data);
        handler.post(this::readResp);
    }

    public void read() {
        if (mCommand == null) {
            return;
        }
        try {
            mCommand.read();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a 500 ms countdown that ticks every 100 ms. Each tick issues a read, so roughly five
     * reads are tried unless onRead cancels it first. onFinish is empty, so a request with no
     * answer simply stops being polled, with no timeout event.
     */
    private void readResp() {
        if (mRespTimer == null) {
            mRespTimer = new CountDownTimer(500L, 100L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    read();
                }

                @Override
                public void onFinish() {

                }
            };
        }
        mRespTimer.start();
    }

    public void loadVersion() {
        // The same write-then-poll sequence as writeWithResp.
        write(new ReadVersion().pack());
        handler.post(this::readResp);
    }

    public void loadMode() {
        // Called from proxy on connect, so the first read poll starts with no action from a
        // caller.
        write(new ReadMode().pack());
        handler.post(this::readResp);
    }

    public void switchMode() {
        // Writes without polling. Any reply arrives only through a separate read or a
        // notification.
        write(new SwitchMode(DeviceCons.MODE_ANDROID).pack());
    }

    public void switchOtaMode() {
        write(new SwitchMode(DeviceCons.MODE_OTA).pack());
    }

    public void sendScreenInfo(int width, int height, boolean rotated) {
        // rotated is sent as 1 for true and 0 for false.
        write(new WriteScreenInfo(width, height, rotated ? 1 : 0).pack());
    }

    public void sendOtaStart(int len) {
        write(new OtaStartPacket(len).pack());
    }

    public void sendOtaFile(int packageIndex, byte[] data) {
        write(new OtaFilePacket(packageIndex, data).pack());
    }

    public void clearAllKeys() {
        write(new WriteClearTouch().pack());
    }

    public void pauseTouch() {
        // pauseTouch sends WriteTouchEnable(true) and resumeTouch sends false. The device side
        // defines what that flag means.
        write(new WriteTouchEnable(true).pack());
    }

    public void resumeTouch() {
        write(new WriteTouchEnable(false).pack());
    }

    public DeviceEntity getDevice() {
        return device;
    }

    public boolean isConnected() {
        // True from the STATE_CONNECTED callback until STATE_DISCONNECTED, whether or not the
        // service is still bound.
        return device != null;
    }

    public static DeviceHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that happen only once.
     */
    private static class Holder {
        private static DeviceHelper INSTANCE = new DeviceHelper();
    }
}
