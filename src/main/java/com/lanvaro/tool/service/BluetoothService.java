/*
 * Android service that owns one Bluetooth LE GATT link to a supported device and exposes it to
 * clients through the IBluetoothCommand binder. Clients bind a callback, then scan, connect, bond,
 * and read or write the communication characteristic. Every result passes through the service's
 * own IBluetoothCallback methods, which record the connection state and forward it to the bound
 * callback. A connection is marked CONNECTING in connect, then goes through GATT connection,
 * service discovery and the notification-descriptor write before it is reported CONNECTED. A
 * broadcast receiver, a start-up check and a check after each disconnect open GATT automatically
 * for supported devices the system already has connected.
 */
package com.lanvaro.tool.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lanvaro.tool.IBluetoothCallback;
import com.lanvaro.tool.IBluetoothCommand;
import com.lanvaro.tool.constant.UUIDs;
import com.lanvaro.tool.tools.BluetoothUtil;
import com.lanvaro.tool.tools.DeviceUtils;
import com.lanvaro.tool.tools.HexDump;

import java.util.List;

import timber.log.Timber;

public class BluetoothService extends Service implements IBluetoothCallback {
  /**
   * Result codes passed to onScanResult.
   */
  public static final int SCAN_FOUND = 1;
  public static final int SCAN_FAILED = 2;

  /**
   * Values kept in mCurrentState and reported through onConnectionChange.
   */
  public static final int STATE_DISCONNECTED = 0;
  public static final int STATE_CONNECTING = 1;
  public static final int STATE_CONNECTED = 2;

  /**
   * Codes sent through onDeviceBond by the bond-state receiver.
   */
  public static final int BOND_CREATED = 1;
  public static final int BOND_FAILED = 2;
  public static final int BOND_REMOVED = 3;

  private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
  private BluetoothGatt mBluetoothGatt = null;
  private ScanCallback mScanCallback = null;
  /**
   * Address of the last device reported as found. startScan clears it, so the same device can be
   * reported again in a later scan.
   */
  private String lastAddress = "";
  /**
   * Set once a scan has reported a device; later results and scan failures are then ignored until
   * startScan clears it.
   */
  private boolean deviceFound = false;
  /**
   * The last state, address and name passed to onConnectionChange; bind replays them to a newly
   * bound callback.
   */
  private String mCurrentAddress = "";
  private String mCurrentName = "";
  private int mCurrentState = BluetoothService.STATE_DISCONNECTED;

  /**
   * Client callback set by bind. While it is null, events are dropped after any state is recorded.
   */
  private IBluetoothCallback mCallback = null;
  /**
   * Characteristic used by write and read; it is looked up during service discovery.
   */
  private BluetoothGattCharacteristic mGattCharacteristic;
  private BroadcastReceiver mBleReceiver;

  /**
   * Binder stub handed to clients. Each call delegates to the service or to the current GATT
   * client.
   */
  private IBluetoothCommand proxy = new IBluetoothCommand.Stub() {
    @Override
    public void bind(IBluetoothCallback callback) throws RemoteException {
      mCallback = callback;
      // Replaying the current state lets a callback bound after a connection learn about it
      // without waiting for the next change.
      onConnectionChange(mCurrentState, mCurrentAddress, mCurrentName);
    }

    @Override
    public void startScan() throws RemoteException {
      BluetoothService.this.startScan();
    }

    @Override
    public void stopScan() throws RemoteException {
      BluetoothService.this.stopScan();
    }

    @Override
    public void connect(String address) throws RemoteException {
      // The connection goes through connect, so the state becomes CONNECTING at once.
      BluetoothService.this.connect(mBluetoothAdapter.getRemoteDevice(address));
    }

    @Override
    public void disconnect(String address) throws RemoteException {
      // The address is not used: whichever GATT link is current is disconnected, and GattCallback
      // does the cleanup when the disconnect arrives.
      if (mBluetoothGatt != null) {
        mBluetoothGatt.disconnect();
      }
    }

    @Override
    public boolean createBond(String address) throws RemoteException {
      return mBluetoothAdapter.getRemoteDevice(address).createBond();
    }

    @Override
    public boolean removeBond(String address) throws RemoteException {
      return BluetoothUtil.removeBond(mBluetoothAdapter.getRemoteDevice(address));
    }

    @Override
    public void write(byte[] data) throws RemoteException {
      // The characteristic must already have been discovered. The write's outcome arrives later
      // through onCharacteristicWrite and onWrite.
      if (mBluetoothGatt == null || mGattCharacteristic == null) {
        throw new RemoteException("Gatt disconnected.");
      }
      mGattCharacteristic.setValue(data);
      mBluetoothGatt.writeCharacteristic(mGattCharacteristic);
    }

    @Override
    public void read() throws RemoteException {
      if (mBluetoothGatt == null || mGattCharacteristic == null) {
        throw new RemoteException("Gatt disconnected.");
      }
      // The value arrives asynchronously in onCharacteristicRead and is forwarded by onRead.
      mBluetoothGatt.readCharacteristic(mGattCharacteristic);
    }
  };

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // proxy is a generated Stub, which extends Binder, so the cast holds.
    return (IBinder) proxy;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The receiver registered here is unregistered in onDestroy. After registering it, any
    // supported device that is already connected is attached.
    registerBleReceiver();
    initializeConnected();
  }

  private void registerBleReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    // The HID input profile's connection action is matched by its literal string.
    intentFilter.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
    mBleReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Broadcasts without an action or a device, or for devices DeviceUtils does not support,
        // are ignored.
        if (TextUtils.isEmpty(action) || device == null || !DeviceUtils.isSupportDevice(device.getName())) {
          return;
        }

        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
          int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
          int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
          Timber.d("ACTION_BOND_STATE_CHANGED(%s) : %s --> %s", device.getAddress(), prevState, state);
          // A bond result is reported only for transitions out of BONDING: BONDING to BONDED is
          // success, and BONDING to any other state, such as NONE, is failure. Other transitions,
          // such as NONE to BONDING, report nothing here.
          if (BluetoothDevice.BOND_BONDING == prevState) {
            if (BluetoothDevice.BOND_BONDED == state) {
              Timber.d("绑定成功！");
              onDeviceBond(BOND_CREATED);
            } else {
              Timber.d("绑定失败！");
              onDeviceBond(BOND_FAILED);
            }
          }
          // Only BONDED to NONE counts as a removed bond.
          if (BluetoothDevice.BOND_BONDED == prevState && BluetoothDevice.BOND_NONE == state) {
            Timber.d("解除绑定！");
            onDeviceBond(BOND_REMOVED);
          }
        }
        // HID 输入设备连接状态变化
        if ("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
          int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothDevice.ERROR);
          int prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothDevice.ERROR);
          Timber.d("ACTION_CONNECTION_STATE_CHANGED : %s --> %s", prevState, state);
          // When the input profile connects a supported device, a GATT link is opened unless one
          // is already connecting or connected.
          if (state == BluetoothProfile.STATE_CONNECTED && mCurrentState == STATE_DISCONNECTED) {
            Timber.d("有设备连接！");
            connect(device);
          }
        }
      }
    };
    registerReceiver(mBleReceiver, intentFilter);
  }

  private void initializeConnected() {
    // Starts a connection to the first bonded, supported device the system reports as connected.
    // Each call starts at most one connect.
    if (BluetoothUtil.isBluetoothConnected(mBluetoothAdapter)) {
      for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
        if (DeviceUtils.isSupportDevice(device.getName()) && BluetoothUtil.isDeviceConnected(device)) {
          connect(device);
          break;
        }
      }
    }
  }

  private void startScan() {
    // Clearing these lets a device reported in an earlier scan be reported again.
    lastAddress = "";
    deviceFound = false;
    // The callback is created once and reused, so stopScan and the restart below refer to the same
    // object.
    if (mScanCallback == null) {
      mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
          // Results are ignored once a device has been reported in this scan, and while a
          // connection is being made or is open.
          if (deviceFound || mCurrentState != STATE_DISCONNECTED) {
            return;
          }
          BluetoothDevice device = result.getDevice();
          Timber.d("onScanResult(%s) -- [%s]:%s", this.toString(), device.getName(), device.getAddress());
          if (DeviceUtils.isSupportDevice(device.getName())) {
            // Scanning stops at the first supported device. The address check then keeps an
            // address that was already reported from being reported twice.
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(this);
            if (lastAddress.equals(device.getAddress())) {
              return;
            }
            deviceFound = true;
            lastAddress = device.getAddress();
            BluetoothService.this.onScanResult(SCAN_FOUND, device.getAddress(), device.getName());
          }
        }

        @Override
        public void onScanFailed(int errorCode) {
          Timber.d("onScanFailed : %s", errorCode);
          if (deviceFound) {
            return;
          }
          // A failure is reported only if no device has been found in this scan; address and name
          // are null.
          BluetoothService.this.onScanResult(SCAN_FAILED, null, null);
        }
      };
    }
    // Scanning starts only while disconnected. Stopping first means a repeated startScan restarts
    // the scan instead of registering the same callback twice.
    if (mCurrentState == STATE_DISCONNECTED) {
      mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
      mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanCallback);
    }
  }

  /**
   * Reports a found device unless it matches lastAddress, using the same bookkeeping as the scan
   * callback.
   */
  private void deviceFound(String address, String name) {
    if (lastAddress.equals(address)) {
      return;
    }
    deviceFound = true;
    lastAddress = address;
    onScanResult(SCAN_FOUND, address, name);
  }

  private void stopScan() {
    // Until the first startScan creates the callback, there is nothing to stop.
    if (mScanCallback != null) {
      mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
    }
  }

  private void connect(BluetoothDevice device) {
    // Recording CONNECTING before the thread starts makes scan results and receiver-triggered
    // connects skip this device while the attempt runs.
    onConnectionChange(STATE_CONNECTING, device.getAddress(), device.getName());
    new ConnectThread(this, device).start();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the receiver, the scan callback and the GATT client held by the service.
    unregisterReceiver(mBleReceiver);
    stopScan();
    if (mBluetoothGatt != null) {
      mBluetoothGatt.close();
    }
    Timber.d("BluetoothService stop");
  }

  /**
   * Each forwarding method drops the event when no callback is bound and only logs a
   * RemoteException, so a failed client call does not propagate into the service.
   */
  @Override
  public void onScanResult(int result, String address, String name) {
    if (mCallback != null) {
      try {
        mCallback.onScanResult(result, address, name);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onDeviceBond(int result) {
    if (mCallback != null) {
      try {
        mCallback.onDeviceBond(result);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onConnectionChange(int state, String address, String name) {
    // State is recorded before forwarding, so bind can replay it even if no callback was bound
    // when it changed.
    mCurrentState = state;
    mCurrentName = name;
    mCurrentAddress = address;
    if (mCallback != null) {
      try {
        mCallback.onConnectionChange(state, address, name);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onWrite(int status, byte[] data) {
    if (mCallback != null) {
      try {
        mCallback.onWrite(status, data);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onRead(int status, byte[] data) {
    if (mCallback != null) {
      try {
        mCallback.onRead(status, data);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onNotify(byte[] data) {
    if (mCallback != null) {
      try {
        mCallback.onNotify(data);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public IBinder asBinder() {
    // This object is not the binder clients receive; onBind returns proxy.
    return null;
  }

  /**
   * Runs connectGatt off the caller's thread. The returned BluetoothGatt is not kept; GattCallback
   * stores the link once it reports a connection.
   */
  private class ConnectThread extends Thread {

    private Context context;
    private BluetoothDevice device;

    ConnectThread(Context context, BluetoothDevice device) {
      this.context = context;
      this.device = device;
    }

    @Override
    public void run() {
      super.run();
      // autoConnect is false, so this is a direct connection attempt, and every attempt gets its
      // own GattCallback.
      device.connectGatt(context, false, new GattCallback());
    }
  }

  /**
   * Takes a connection from GATT connect through discovery and notification setup to CONNECTED,
   * and routes reads, writes and notifications to the forwarding methods.
   */
  private class GattCallback extends BluetoothGattCallback {
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      if (newState == BluetoothGatt.STATE_CONNECTED) {
        Timber.d("GATT Connected : %s", gatt.getDevice().getName());
        // The link is stored only once connected, so write and read throw until then. The setup
        // continues in onServicesDiscovered.
        mBluetoothGatt = gatt;
        mBluetoothGatt.discoverServices();
      }
      if (newState == BluetoothGatt.STATE_DISCONNECTED) {
        Timber.d("GATT Disconnected : %s", gatt.getDevice().getName());
        // The GATT client of this attempt is closed, connected or not, before the reference is
        // dropped. The service then reports the disconnect and reconnects to any bonded supported
        // device that is still connected.
        gatt.close();
        mBluetoothGatt = null;
        onConnectionChange(STATE_DISCONNECTED, gatt.getDevice().getAddress(), gatt.getDevice().getName());
        //初始化蓝牙连接状态，执行此方法后会自动检查蓝牙连接状态并连接
        initializeConnected();
      }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      // If discovery fails or the device lacks DEVICE_SERVICE, no characteristic is set and the
      // reported state stays CONNECTING.
      if (status == BluetoothGatt.GATT_SUCCESS) {
        BluetoothGattService service = gatt.getService(UUIDs.DEVICE_SERVICE);
        if (service != null) {
          mGattCharacteristic = service.getCharacteristic(UUIDs.DEVICE_COMMUNICATION_CHARACTERISTIC);
          // Writes to the communication characteristic go out as write-without-response.
          mGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
          enableNotification(gatt, service.getCharacteristic(UUIDs.DEVICE_NOTIFY_CHARACTERISTIC));
        }
      }
    }


    /**
     * This enables notifications locally and writes ENABLE_NOTIFICATION_VALUE to the client
     * configuration descriptor of the notify characteristic.
     */
    private void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      gatt.setCharacteristicNotification(characteristic, true);
      List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
      if (descriptors != null && descriptors.size() > 0) {
        for (BluetoothGattDescriptor descriptor : descriptors) {
          // Only the client configuration descriptor is written. If it is absent, no descriptor
          // write happens and CONNECTED is never reported.
          if (!UUIDs.CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) continue;
          descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
          gatt.writeDescriptor(descriptor);
        }
      }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      // The log splits the hex string into byte pairs, so "0100" is shown as "01 00".
      Timber.d("onDescriptorWrite(%s) : %s", descriptor.getValue().length, HexDump.toHexString(descriptor.getValue()).replaceAll("(.{2})", "$1 "));
      // ENABLE_NOTIFICATION_VALUE starts with 0x01, so a successful enable write marks the link
      // as connected.
      if (status == BluetoothGatt.GATT_SUCCESS && descriptor.getValue()[0] == 1) {
        onConnectionChange(STATE_CONNECTED, gatt.getDevice().getAddress(), gatt.getDevice().getName());
      }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      Timber.d("onCharacteristicWrite(%s) : %s", characteristic.getValue().length, HexDump.toHexString(characteristic.getValue()).replaceAll("(.{2})", "$1 "));
      // Only writes to the communication characteristic are forwarded, together with the GATT
      // status of that write.
      if (characteristic.getUuid().equals(UUIDs.DEVICE_COMMUNICATION_CHARACTERISTIC)) {
        onWrite(status, characteristic.getValue());
      }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      Timber.d("onCharacteristicRead(%s) : %s", characteristic.getValue().length, HexDump.toHexString(characteristic.getValue()).replaceAll("(.{2})", "$1 "));
      // Only reads of the communication characteristic are forwarded to the client.
      if (characteristic.getUuid().equals(UUIDs.DEVICE_COMMUNICATION_CHARACTERISTIC)) {
        onRead(status, characteristic.getValue());
      }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      Timber.d("onCharacteristicChanged(%s) : %s", characteristic.getValue().length, HexDump.toHexString(characteristic.getValue()).replaceAll("(.{2})", "$1 "));
      // Only changes on the notify characteristic reach onNotify; other characteristics are logged
      // and dropped.
      if (characteristic.getUuid().equals(UUIDs.DEVICE_NOTIFY_CHARACTERISTIC)) {
        onNotify(characteristic.getValue());
      }
    }
  }
}
