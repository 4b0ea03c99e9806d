/*
 * Drives the device tab end to end through AppFlow, AndroidHost and a DeviceStandIn created with a
 * name, a mode and a firmware number. Each test starts with AppFlow.phone, then either pairs the
 * device directly with AppFlow.pair or launches MainActivity and picks dialog choices by their
 * visible text with AppFlow.confirm. AndroidHost.run and runUntil advance queued work between
 * steps. The screen reached is read from AppFlow.pair's return value or from AndroidHost.top,
 * alongside toast text, device row views and the bytes the device received.
 */
package com.lanvaro.tool.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.tool.AppFlow;
import com.lanvaro.tool.R;
import com.lanvaro.tool.ui.activity.ConfigManagerK30Activity;
import com.lanvaro.tool.ui.activity.ConsoleMappingActivity;
import com.lanvaro.tool.ui.activity.K6ModeActivity;
import com.lanvaro.tool.ui.activity.MainActivity;
import com.lanvaro.tool.ui.activity.OtaActivity;
import com.lanvaro.tool.ui.p30.ConfigManagerP30Activity;
import com.lanvaro.tool.ui.p30.OtaP30Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AndroidHost;
import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {



    @Test
    public void aK6InAndroidModeOpensTheModeChoice() {
        AppFlow.phone();
        // A K6 with firmware 3 in Android mode lands on K6ModeActivity rather than a config
        // manager.
        assertTrue(AppFlow.pair(new DeviceStandIn("PXN K6", DeviceStandIn.MODE_ANDROID, 3)) instanceof K6ModeActivity);
    }

    @Test
    public void aK5InAndroidModeOpensTheConsoleMapping() {
        AppFlow.phone();
        Activity console = AppFlow.pair(new DeviceStandIn("PXN-K5", DeviceStandIn.MODE_ANDROID, 2));
        assertTrue(console instanceof ConsoleMappingActivity);
        // The K5 console screen gets "model" 5 in its intent; the default of 0 makes a missing
        // extra fail.
        assertEquals(5, console.getIntent().getIntExtra("model", 0));
    }

    @Test
    public void aP30BelowTheNewestFirmwareIsOfferedTheUpdate() {
        AppFlow.phone();
        // The device only has to exist for the scan; 0x18 is one below the 0x19 the other P30
        // tests pair with to reach the manager.
        new DeviceStandIn("PXN-P30", DeviceStandIn.MODE_ANDROID, 0x18);
        AppFlow.launch();
        AppFlow.confirm("PXN-P30");
        AppFlow.confirm("固件");
        // The OTA screen opens after queued work, so the test waits on the top activity instead of
        // checking at once.
        AndroidHost.runUntil(() -> AndroidHost.top() instanceof OtaP30Activity);
    }

    @Test
    public void aK30WithTheNewestFirmwareOpensItsManagerAndIsToldItsFirmwareIsNewest() {
        AppFlow.phone();
        assertTrue(AppFlow.pair(new DeviceStandIn("PXN-K30", DeviceStandIn.MODE_ANDROID, 13)) instanceof ConfigManagerK30Activity);
        // Finishing the manager returns to MainActivity, and run(20) lets the device rows settle
        // before the row at index 1 is used.
        AndroidHost.top().finish();
        AndroidHost.run(20);
        AppFlow.deviceRows().getChildAt(1).findViewById(R.id.bg_firmware).performClick();
        AndroidHost.run(20);
        // The firmware button only shows a toast here, and the top activity stays MainActivity.
        assertEquals("已经是最新的固件了", ShadowToast.getTextOfLatestToast());
        assertTrue(AndroidHost.top() instanceof MainActivity);
    }

    @Test
    public void iosModeIsSwitchedToAndroidThenThePairingStartsAgain() {
        AppFlow.phone();
        DeviceStandIn k30 = new DeviceStandIn("PXN-K30", DeviceStandIn.MODE_IOS, 13);
        AppFlow.launch();
        AppFlow.confirm("PXN-K30");
        AppFlow.confirm("Android");
        // Picking Android sends the device a 0x3F message whose second byte is 1; the pairing is
        // then confirmed again and must leave MainActivity.
        assertArrayEquals(new byte[]{0x3F, 1}, k30.received(0x3F).get(0));
        AppFlow.confirm("PXN-K30");
        AndroidHost.runUntil(() -> !(AndroidHost.top() instanceof MainActivity));
        assertEquals(DeviceStandIn.MODE_ANDROID, k30.getMode());
    }

    @Test
    public void updateModeOffersTheFirmwareScreen() {
        AppFlow.phone();
        new DeviceStandIn("PXN-K30", DeviceStandIn.MODE_UPDATE, 12);
        AppFlow.launch();
        // In update mode the device is listed under the name with a trailing "U", so that is the
        // text confirmed.
        AppFlow.confirm("PXN-K30U");
        AppFlow.confirm("OTA");
        AndroidHost.runUntil(() -> AndroidHost.top() instanceof OtaActivity);
    }

    @Test
    public void rowButtonsNeedTheirModelConnected() {
        AppFlow.phone();
        MainActivity main = AppFlow.launch();
        AppFlow.deviceRows().getChildAt(1).performClick();
        // With nothing paired, clicking a row only shows the cannot-configure toast.
        assertEquals(main.getString(R.string.toast_cant_into_configuration), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aP30WithTheNewestFirmwareOpensItsManagerAndItsRowButtonsOpenItsScreens() {
        AppFlow.phone();
        assertTrue(AppFlow.pair(new DeviceStandIn("PXN-P30", DeviceStandIn.MODE_ANDROID, 0x19)) instanceof ConfigManagerP30Activity);
        AndroidHost.top().finish();
        AndroidHost.run(20);
        RecyclerView list = AppFlow.deviceRows();
        // Row index 3 is the P30's row; its state text, the row click and its firmware button are
        // each checked after the manager is finished again.
        assertEquals("State: connected", ((TextView) list.getChildAt(3).findViewById(R.id.tv_state)).getText().toString());
        list.getChildAt(3).performClick();
        AndroidHost.run(20);
        assertTrue(AndroidHost.top() instanceof ConfigManagerP30Activity);
        AndroidHost.top().finish();
        AndroidHost.run(20);
        AppFlow.deviceRows().getChildAt(3).findViewById(R.id.bg_firmware).performClick();
        AndroidHost.run(20);
        assertTrue(AndroidHost.top() instanceof OtaP30Activity);
    }
}
