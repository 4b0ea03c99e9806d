/*
 * Drives DeviceHelper against DeviceStandIn devices under Robolectric and checks what its observer
 * hears: scan results, bonding, connection states, and packets from writes, reads and
 * notifications. The observer turns each callback into a string or a list entry, so a test can
 * compare whole sequences. A test builds its devices before calling start(), and the first "state"
 * event is the state the binding replays, not a change the test caused.
 */
package com.lanvaro.tool.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.protocol.packet.GamepadNotifyPacket;
import com.lanvaro.tool.protocol.packet.NotifyKeyboard;
import com.lanvaro.tool.protocol.packet.NotifyMouse;
import com.lanvaro.tool.protocol.packet.NotifyPointerMode;
import com.lanvaro.tool.protocol.packet.WriteClearTouch;
import com.lanvaro.tool.protocol.packet.WriteScreenInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.AndroidHost;
import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
    private final List<String> events = new ArrayList<>();
    private final List<IPacket> packets = new ArrayList<>();
    /**
     * Runs in the field initializer, which JUnit calls for each new test instance before bind().
     * Every test therefore takes the helper only after a fresh process and a ready phone.
     */
    private final DeviceHelper helper = bound();

    private DeviceHelper bound() {
        AndroidHost.freshProcess();
        AndroidHost.phoneReady();
        return DeviceHelper.getInstance();
    }

    @Before
    public void bind() {
        // Writes, reads and notifications all land in the same packets list, so a test's index
        // counts all three kinds together in arrival order.
        helper.subscribe(new DeviceObserver() {
            @Override
            public void onScanResult(int result, String address, String name) {
                events.add("scan " + result + " " + name);
            }

            @Override
            public void onDeviceBond(int result) {
                events.add("bond " + result);
            }

            @Override
            public void onConnectionChange(int state, String address, String name) {
                events.add("state " + state);
            }

            @Override
            public void onWrite(int status, IPacket packet) {
                packets.add(packet);
            }

            @Override
            public void onRead(int status, IPacket packet) {
                packets.add(packet);
            }

            @Override
            public void onNotify(IPacket packet) {
                packets.add(packet);
            }
        });
    }

    /**
     * Devices must exist before this runs; the K5 test relies on its bonded device being present
     * when the service binds.
     */
    private void start() {
        AndroidHost.serveBluetooth();
        helper.bindService(RuntimeEnvironment.getApplication());
        AndroidHost.run(50);
    }

    /**
     * Waits for a non-zero firmware version, which comes only after the mode and version reads are
     * answered. It then clears packets so a test's indexes start at its own traffic, but the
     * device's received list still begins with those two read frames.
     */
    private DeviceStandIn connected() {
        DeviceStandIn k30 = new DeviceStandIn("PXN-K30", DeviceStandIn.MODE_ANDROID, 13);
        start();
        helper.connect(k30.getAddress());
        AndroidHost.runUntil(() -> helper.isConnected() && helper.getDevice().getFirmwareVer() != 0);
        packets.clear();
        return k30;
    }

    @Test
    public void scanReportsTheFirstSupportedDeviceOnlyAndStops() {
        // The device with an unsupported name is skipped, so only the P30 is reported, with result
        // 1.
        new DeviceStandIn("Speaker 2", DeviceStandIn.MODE_ANDROID, 1);
        DeviceStandIn p30 = new DeviceStandIn("PXN-P30", DeviceStandIn.MODE_ANDROID, 0x19);
        start();
        helper.startScan();
        AndroidHost.run(50);
        assertEquals(List.of("state 0", "scan 1 PXN-P30"), events);
        helper.stopScan();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
        assertFalse(p30.isConnected());
    }

    @Test
    public void pairingBondsAndConnectsThroughHidAndUnpairingIsReported() {
        DeviceStandIn k6 = new DeviceStandIn("PXN K6", DeviceStandIn.MODE_ANDROID, 3);
        start();
        assertTrue(helper.createBond(k6.getAddress()));
        AndroidHost.runUntil(helper::isConnected);
        // Bond result 1 arrives before the connection moves through states 1 and 2, and the K6
        // device is reported as model 2.
        assertEquals(List.of("state 0", "bond 1", "state 1", "state 2"), events);
        assertEquals(2, helper.getDevice().getModel());

        helper.disconnect(k6.getAddress());
        assertTrue(helper.removeBond(k6.getAddress()));
        AndroidHost.run(50);
        assertTrue(events.contains("bond 3"));
    }

    @Test
    public void serviceConnectsToTheConnectedBondedDeviceAndReadsModeThenVersion() {
        // Created already bonded and in HID mode, so the service connects to it on binding, with
        // no scan or connect call.
        DeviceStandIn k5 = new DeviceStandIn("PXN-K5", DeviceStandIn.MODE_HID, 0x0105).bonded();
        start();
        AndroidHost.runUntil(() -> helper.isConnected() && helper.getDevice().getFirmwareVer() != 0);
        // The bind replays the latest state, CONNECTING or CONNECTED, whichever the link has reached.
        assertEquals("state 2", events.get(events.size() - 1));
        assertFalse(events.contains("state 0"));
        DeviceEntity device = helper.getDevice();
        assertEquals(k5.getAddress(), device.getAddress());
        assertEquals(5, device.getModel());
        assertEquals(3, device.getFirmwareMode());
        assertEquals(0x0105, device.getFirmwareVer());
        // The mode read 0x21 goes out first and the version read 0x20 second, each as a bare
        // command byte.
        assertArrayEquals(new byte[]{0x21}, k5.received().get(0));
        assertArrayEquals(new byte[]{0x20}, k5.received().get(1));
    }

    @Test
    public void writeIsAcknowledgedAsItsPacketAndReadReturnsTheReply() {
        DeviceStandIn k30 = connected();
        helper.sendScreenInfo(2340, 1080, false);
        helper.clearAllKeys();
        AndroidHost.run(20);
        assertTrue(packets.get(0) instanceof WriteScreenInfo);
        assertTrue(packets.get(1) instanceof WriteClearTouch);
        // Index 2 because connected() left its two read frames first. The second argument, 1080,
        // is sent as 38 04 ahead of the first, 2340, sent as 24 09, each low byte first.
        assertArrayEquals(new byte[]{0x22, 0x38, 0x04, 0x24, 0x09, 0, 0}, k30.received().get(2));

        helper.read();
        AndroidHost.run(20);
        // The reply to the read comes back through onRead as the third packet.
        assertTrue(packets.get(2) instanceof WriteClearTouch);
    }

    @Test
    public void notificationsReachObserversUnpacked() {
        DeviceStandIn k30 = connected();
        k30.keyboard(23, true);
        k30.mouse(2, true, -3, 40);
        k30.pointerMode(true);
        k30.gamepad(128, 128, 128, 128, 2, 0x01, 0x08);
        AndroidHost.run(20);
        // Packets arrive in the order the device sent them, and the mouse's -3 comes back
        // negative, so its movement is read signed.
        NotifyKeyboard keyboard = (NotifyKeyboard) packets.get(0);
        assertEquals(23, keyboard.getKeycode());
        assertTrue(keyboard.getPress());
        NotifyMouse mouse = (NotifyMouse) packets.get(1);
        assertEquals(2, mouse.getKeycode());
        assertEquals(-3, mouse.getX());
        assertEquals(40, mouse.getY());
        assertTrue(((NotifyPointerMode) packets.get(2)).isEnabled());
        assertEquals(List.of(6, 1, 14), ((GamepadNotifyPacket) packets.get(3)).getPressCode());
    }

    @Test
    public void disconnectingClosesTheLinkAndForgetsTheDevice() {
        DeviceStandIn k30 = connected();
        // Cleared so the first event checked is the one the disconnect causes, not the ones from
        // connecting.
        events.clear();
        helper.disconnect(k30.getAddress());
        AndroidHost.run(20);
        assertEquals("state 0", events.get(0));
        assertFalse(helper.isConnected());
        assertNull(helper.getDevice());
        assertFalse(k30.isConnected());
    }

    @Test
    public void anAttemptThatFailsIsClosed() {
        // A plain shadow device, not a DeviceStandIn, so nothing answers the connection; only its
        // name marks it as a K30.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:FF");
        shadowOf(device).setName("PXN-K30");
        start();
        helper.connect(device.getAddress());
        // Waits until the helper has opened a GATT before reporting the failed connection change
        // on it.
        AndroidHost.runUntil(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        shadowOf(device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        AndroidHost.run(20);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(List.of("state 0", "state 1", "state 0"), events);
    }
}
