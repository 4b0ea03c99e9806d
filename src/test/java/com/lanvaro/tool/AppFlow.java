package com.lanvaro.tool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.lanvaro.tool.ui.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;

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
}
