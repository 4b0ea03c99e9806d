/*
 * Robolectric tests of the firmware update screens: one reached from a device row's firmware
 * button and one reached through confirmation dialogs. Each test starts the update and compares
 * the bytes the device object collected with the firmware asset. They also check the frames sent
 * before and after the transfer, the progress text, and what happens after the device restarts or
 * the update is started again.
 */
package com.lanvaro.tool.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanvaro.tool.AppFlow;
import com.lanvaro.tool.R;
import com.lanvaro.tool.ui.p30.OtaP30Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;

import standin.AndroidHost;
import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    /**
     * Reads a whole asset into memory so it can be compared byte for byte with what the device
     * received.
     */
    private static byte[] asset(String name) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return in.readAllBytes();
        }
    }


    @Test
    public void theK30TakesTheWholeFileInSixteenBytePiecesAndIsAskedAgainOnce() throws IOException {
        AppFlow.phone();
        DeviceStandIn k30 = new DeviceStandIn("PXN-K30", DeviceStandIn.MODE_ANDROID, 12);
        // The activity opened by pairing is finished so the device list is back on top.
        AppFlow.pair(k30).finish();
        AndroidHost.run(20);
        // The firmware button on device row 1 opens OtaActivity for that device.
        AppFlow.deviceRows().getChildAt(1).findViewById(R.id.bg_firmware).performClick();
        AndroidHost.run(20);
        OtaActivity ota = (OtaActivity) AndroidHost.top();
        assertEquals("k30_0x0012", ((TextView) ota.findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals("300 bytes", ((TextView) ota.findViewById(R.id.tv_file_size)).getText().toString());

        k30.clearReceived();
        AppFlow.tap(R.id.tv_start);
        AndroidHost.runUntil(() -> k30.received(0x21).size() > 0);
        // The first frame is 0x28 followed by 0x2C and 0x01, read low byte first: 0x012C = 300,
        // the file size shown above.
        assertArrayEquals(new byte[]{0x28, 0x2C, 0x01, 0, 0}, k30.received().get(0));
        // 300 bytes in 16-byte pieces is ceil(300 / 16) = 19 frames of 0x29, and each frame is 19
        // bytes long.
        assertEquals(19, k30.received(0x29).size());
        assertEquals(19, k30.received(0x29).get(0).length);
        assertArrayEquals(asset("k30_0x0012.bin"), k30.firmware());
        assertEquals("300 / 300", ((TextView) ota.findViewById(R.id.tv_progress)).getText().toString());

        // Back after its restart, the device is asked for its mode and version, not without end.
        AndroidHost.run(3000);
        // The 3000 ms run is long enough for repeated queries to pile up, so exactly one 0x21
        // frame and one 0x20 frame shows the device is asked only once.
        assertEquals(1, k30.received(0x21).size());
        assertEquals(1, k30.received(0x20).size());

        // Started again, the whole file goes out again from its first piece.
        k30.clearReceived();
        AppFlow.tap(R.id.tv_start);
        AndroidHost.run(1000);
        // After the second start, all 19 pieces go out again and the progress text again reaches
        // 300 / 300.
        assertEquals(19, k30.received(0x29).size());
        assertArrayEquals(asset("k30_0x0012.bin"), k30.firmware());
        assertEquals("300 / 300", ((TextView) ota.findViewById(R.id.tv_progress)).getText().toString());
    }

    @Test
    public void theP30IsSwitchedToUpdateModeTakesTheFileAndComesBackNewest() throws IOException {
        AppFlow.phone();
        DeviceStandIn p30 = new DeviceStandIn("PXN-P30", DeviceStandIn.MODE_ANDROID, 0x18);
        AppFlow.launch();
        // This device is reached through confirmation dialogs picked by their text, not through
        // pair, first the one naming the device and then the one with the text given next.
        AppFlow.confirm("PXN-P30");
        AppFlow.confirm("固件");
        AndroidHost.runUntil(() -> AndroidHost.top() instanceof OtaP30Activity);
        OtaP30Activity ota = (OtaP30Activity) AndroidHost.top();
        AppFlow.tap(R.id.tv_start);
        AndroidHost.runUntil(() -> p30.firmware().length == 500);
        // Before the transfer, a 0x3F frame with 0xFF is sent, which is the switch into update
        // mode.
        assertArrayEquals(new byte[]{0x3F, (byte) 0xFF}, p30.received(0x3F).get(0));
        // 0xF4 and 0x01 read low byte first give 0x01F4 = 500, the same length the runUntil above
        // waits for.
        assertArrayEquals(new byte[]{0x28, (byte) 0xF4, 0x01, 0, 0}, p30.received(0x28).get(0));
        assertEquals(5, p30.received(0x29).size());
        assertArrayEquals(asset("p30_0x0019.bin"), p30.firmware());

        AppFlow.confirm("PXN-P30");
        // Waits for a dialog that has no cancel button, the one-button notice shown after the
        // update; its confirm button finishes the update screen.
        AndroidHost.runUntil(() -> AppFlow.showing() != null && AppFlow.showing().findViewById(R.id.tv_cancel) == null);
        assertEquals(DeviceStandIn.MODE_ANDROID, p30.getMode());
        AppFlow.click(R.id.tv_sure);
        assertTrue(ota.isFinishing());
    }
}
