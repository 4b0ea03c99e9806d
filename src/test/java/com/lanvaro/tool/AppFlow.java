package com.lanvaro.tool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.tool.ui.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.AndroidHost;
import standin.DeviceStandIn;

/**
 * The app as a user starts it: a phone set up as a user's would be, the launcher's start, the
 * device tab, and pairing a device in range from there.
 */
public final class AppFlow {

    /**
     * A new app process on a phone with Bluetooth on and every access granted.
     */
    public static void phone() {
        AndroidHost.freshProcess();
        AndroidHost.phoneReady();
        AndroidHost.serveBluetooth();
    }

    /**
     * Starts the app from the launcher and waits through the splash for the device tab.
     */
    public static MainActivity launch() {
        AndroidHost.launchApp();
        AndroidHost.runUntil(() -> AndroidHost.top() instanceof MainActivity);
        AndroidHost.run(100);
        return (MainActivity) AndroidHost.top();
    }

    /**
     * Starts the app, accepts the pairing the device tab offers for the device and returns the
     * screen the tab opens once the device is connected.
     */
    public static Activity pair(DeviceStandIn device) {
        launch();
        AndroidHost.runUntil(() -> showing() != null && showing().findViewById(R.id.tv_cancel) != null);
        click(R.id.tv_sure);
        AndroidHost.runUntil(() -> !(AndroidHost.top() instanceof MainActivity));
        AndroidHost.run(100);
        return AndroidHost.top();
    }

    /**
     * The dialog on screen, or null.
     */
    public static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Clicks a view of the dialog on screen.
     */
    public static void click(int id) {
        showing().findViewById(id).performClick();
        AndroidHost.run(20);
    }

    /**
     * Clicks a view of the activity on top.
     */
    public static void tap(int id) {
        AndroidHost.top().findViewById(id).performClick();
        AndroidHost.run(20);
    }

    /**
     * Waits for a dialog whose message contains text, then confirms it.
     */
    public static void confirm(String text) {
        AndroidHost.runUntil(() -> showing() != null
                && ((TextView) showing().findViewById(R.id.tv_msg)).getText().toString().contains(text));
        click(R.id.tv_sure);
    }

    /**
     * The device tab's list, laid out: the banner, then the rows of K30, K6, P30 and K5.
     */
    public static RecyclerView deviceRows() {
        RecyclerView list = AndroidHost.top().findViewById(R.id.rv_device);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * The first byte of each frame the device received, in order.
     */
    public static List<Integer> cmds(DeviceStandIn device) {
        List<Integer> cmds = new ArrayList<>();
        for (byte[] frame : device.received()) {
            cmds.add(frame[0] & 0xFF);
        }
        return cmds;
    }
}
