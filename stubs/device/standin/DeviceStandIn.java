/*
 * Stand-in for one Bluetooth LE device of this app (a K30, K6, P30 or K5), for the tests and the
 * start example only; no real device is reachable here. It plays the device through Robolectric's
 * Bluetooth shadows: it is found by a scan under its name, bonds when the phone asks (then its HID
 * profile connects), serves the GATT service 0x8080 with its write/read characteristic 0x8082 and
 * its notify characteristic 0x8081, acknowledges each write, answers a read after a mode or version
 * request with its mode or version (any other read returns what was last written), switches mode
 * and takes a firmware image as the app sends them, records everything it received, and sends
 * keyboard, mouse, pointer-mode and gamepad reports on demand.
 *
 * Device events (bond broadcasts, dropped links, reconnections) are posted to the main looper;
 * AndroidHost.run idles it and lets every stand-in react to what the phone did.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanvaro.tool.constant.UUIDs;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceStandIn {
    public static final int MODE_ANDROID = 1;
    public static final int MODE_IOS = 2;
    public static final int MODE_HID = 3;
    public static final int MODE_UPDATE = 255;

    private static final String ACTION_INPUT_CONNECTION = "android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED";
    private static final int PROFILE_HID_HOST = 4;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final List<DeviceStandIn> ALL = new CopyOnWriteArrayList<>();
    private static int count;

    private final String baseName;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private int mode;
    private int version;
    private int bondState = BluetoothDevice.BOND_NONE;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic communication;
    private BluetoothGattCharacteristic notify;
    private int firmwareLength = -1;
    private ByteArrayOutputStream firmware = new ByteArrayOutputStream();

    /**
     * A device in range, not bonded, advertising baseName (baseName + "U" in update mode).
     */
    public DeviceStandIn(String baseName, int mode, int version) {
        this.baseName = baseName;
        this.mode = mode;
        this.version = version;
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", ++count));
        shadowOf(device).setName(advertisedName());
        shadowOf(device).setCreatedBond(true);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        ALL.add(this);
    }

    /**
     * A device that is bonded already and connected through its HID profile, as after an earlier
     * pairing: the app connects to it by itself.
     */
    public DeviceStandIn bonded() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        bondState = BluetoothDevice.BOND_BONDED;
        updateBondedDevices(true);
        shadowOf(device).setConnected(true);
        shadowOf(adapter).setProfileConnectionState(PROFILE_HID_HOST, BluetoothProfile.STATE_CONNECTED);
        return this;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }

    public int getMode() {
        return mode;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /**
     * Every frame the app wrote to the device, in order.
     */
    public List<byte[]> received() {
        return new ArrayList<>(received);
    }

    /**
     * The frames received whose first byte is one of cmds, in order.
     */
    public List<byte[]> received(int... cmds) {
        List<byte[]> list = new ArrayList<>();
        for (byte[] frame : received) {
            for (int cmd : cmds) {
                if ((frame[0] & 0xFF) == cmd) {
                    list.add(frame);
                }
            }
        }
        return list;
    }

    public void clearReceived() {
        received.clear();
    }

    /**
     * The firmware image received since the last update start.
     */
    public byte[] firmware() {
        return firmware.toByteArray();
    }

    public void keyboard(int keycode, boolean press) {
        report(0x01, keycode, press ? 1 : 0);
    }

    public void mouse(int keycode, boolean press, int x, int y) {
        report(0x02, keycode, press ? 1 : 0, x & 0xFF, (x >> 8) & 0xFF, y & 0xFF, (y >> 8) & 0xFF);
    }

    public void pointerMode(boolean enable) {
        report(0x03, enable ? 1 : 0);
    }

    /**
     * Sticks from 0 to 255 with 128 in the middle; dpad 0 to 7 from up clockwise, 8 for none;
     * buttons as the two button bytes of the report.
     */
    public void gamepad(int lsX, int lsY, int rsX, int rsY, int dpad, int byte7, int byte8) {
        report(0x81, lsX, lsY, rsX, rsY, dpad, byte7, byte8);
    }

    private void report(int cmd, int... payload) {
        byte[] frame = new byte[payload.length + 2];
        frame[0] = (byte) cmd;
        frame[1] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 2] = (byte) payload[i];
        }
        notify.setValue(frame);
        app.onCharacteristicChanged(gatt, notify);
    }

    /**
     * Answers the phone's bond requests: createBond leads to a bond and the HID connection,
     * removeBond to the bond's removal.
     */
    void react() {
        int state = device.getBondState();
        if (state == bondState) {
            return;
        }
        int previous = bondState;
        bondState = state;
        if (state == BluetoothDevice.BOND_BONDED) {
            updateBondedDevices(true);
            broadcastBond(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);
            main.post(this::hidConnect);
        } else if (previous == BluetoothDevice.BOND_BONDED) {
            updateBondedDevices(false);
            // Unpaired, the device accepts a new pairing.
            shadowOf(device).setCreatedBond(true);
            broadcastBond(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE);
        }
    }

    private void updateBondedDevices(boolean add) {
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        if (add) {
            bonded.add(device);
        } else {
            bonded.remove(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
    }

    private void broadcastBond(int previous, int state) {
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous);
        intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    private void hidConnect() {
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            return;
        }
        shadowOf(device).setConnected(true);
        shadowOf(adapter).setProfileConnectionState(PROFILE_HID_HOST, BluetoothProfile.STATE_CONNECTED);
        Intent intent = new Intent(ACTION_INPUT_CONNECTION);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_DISCONNECTED);
        intent.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /**
     * The device drops its link, as when it restarts; a bonded device comes back through HID.
     */
    private void restart() {
        shadowOf(device).setConnected(false);
        shadowOf(adapter).setProfileConnectionState(PROFILE_HID_HOST, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(device).setName(advertisedName());
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
        main.postDelayed(this::hidConnect, 500);
    }

    /**
     * The received image becomes the firmware: the device starts again in Android mode.
     */
    private void applyUpdate() {
        mode = MODE_ANDROID;
        firmwareLength = -1;
        shadowOf(device).setName(advertisedName());
    }

    private boolean updateReceived() {
        return firmwareLength >= 0 && firmware.size() == firmwareLength;
    }

    private String advertisedName() {
        return mode == MODE_UPDATE ? baseName + "U" : baseName;
    }

    /**
     * Called on the thread of the app's connectGatt: the link comes up on the main looper.
     */
    private void onNewGattConnection(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(UUIDs.DEVICE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        communication = new BluetoothGattCharacteristic(UUIDs.DEVICE_COMMUNICATION_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(UUIDs.DEVICE_NOTIFY_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(communication);
        service.addCharacteristic(notify);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(notify);
        app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new Link());
        gatt = newGatt;
        main.post(() -> shadowOf(newGatt).notifyConnection(device.getAddress()));
    }

    /**
     * What the device does with a frame the app wrote; the reply is what the next read returns.
     */
    private void onReceived(byte[] frame) {
        received.add(frame.clone());
        switch (frame[0] & 0xFF) {
            case 0x21:
                communication.setValue(new byte[]{0x21, (byte) mode});
                break;
            case 0x20:
                communication.setValue(new byte[]{0x20, (byte) version, (byte) (version >> 8)});
                break;
            case 0x3F:
                mode = frame[1] & 0xFF;
                main.post(this::restart);
                break;
            case 0x28:
                firmwareLength = (frame[1] & 0xFF) | (frame[2] & 0xFF) << 8 | (frame[3] & 0xFF) << 16 | (frame[4] & 0xFF) << 24;
                firmware = new ByteArrayOutputStream();
                break;
            case 0x29:
                firmware.write(frame, 3, frame.length - 3);
                // Unless the app lets it go first, the device restarts by itself once the image
                // is complete.
                if (updateReceived()) {
                    main.postDelayed(() -> {
                        if (updateReceived()) {
                            applyUpdate();
                            restart();
                        }
                    }, 100);
                }
                break;
        }
    }

    /**
     * Sits between the shadow and the app's callback to see what the app writes.
     */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // An updated device that the app lets go starts the new firmware.
            if (newState == BluetoothProfile.STATE_DISCONNECTED && updateReceived()) {
                applyUpdate();
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue();
            app.onCharacteristicWrite(g, characteristic, status);
            onReceived(frame);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(g, characteristic, value, status);
        }
    }
}
