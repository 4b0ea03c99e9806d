/*
 * Shows whether the keyboard device is connected and drives its pairing and mode check through
 * events from DeviceHelper. An observer is subscribed from onResume to onPause. A found device
 * opens a pair dialog whose confirm button calls createBond. Each connection then reads the mode.
 * If the mode is not Android, the fragment asks for a switch and sets the switchMode flag, so the
 * next connection removes the bond instead. When BOND_REMOVED arrives, the flag is cleared and
 * scanning starts again. Clicks open configuration, Bluetooth settings or OTA, depending on
 * whether the device is connected and on its firmware version.
 */
package com.lanvaro.tool.ui.fragment;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvaro.tool.R;
import com.lanvaro.tool.constant.DeviceCons;
import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.protocol.packet.ReadMode;
import com.lanvaro.tool.service.BluetoothService;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.service.DeviceObserver;
import com.lanvaro.tool.service.IDeviceObserver;
import com.lanvaro.tool.tools.ToastTools;
import com.lanvaro.tool.ui.activity.ConfigMgrActivity;
import com.lanvaro.tool.ui.activity.OtaActivity;
import com.lanvaro.tool.ui.widget.ConfirmDialogFragment;

import timber.log.Timber;

public class DeviceK30Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Made on first need and then reused. Because showPairDialog returns while the dialog is
     * added, repeated scan results show only one dialog.
     */
    private ConfirmDialogFragment mPairDialog;
    /**
     * Made on first need and reused in the same way. It is shown only when removeBond returns
     * false.
     */
    private ConfirmDialogFragment mUnpairFailDialog;

    /**
     * Set from isConnected in onResume and from connection events, so it can be stale while the
     * fragment is paused.
     */
    private TextView tv_device_connection;

    /**
     * Set once switchMode() is requested; while true, the next connection removes the bond
     * instead of reading the mode, and BOND_REMOVED clears it.
     */
    private boolean switchMode = false;

    /**
     * Address from the latest SCAN_FOUND result. It stays null until such a result arrives and is
     * passed to createBond when the pair dialog is confirmed.
     */
    private String mDeviceAddress;

    /**
     * Handler on the main looper. It posts loadMode so the call runs after the current connection
     * callback returns, not inside it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_device_k30;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tv_device_connection = view.findViewById(R.id.tv_device_connection);
        view.findViewById(R.id.tv_config_keymap).setOnClickListener(this);
        view.findViewById(R.id.tv_device_info).setOnClickListener(this);
        view.findViewById(R.id.img_device).setOnClickListener(this);
        view.findViewById(R.id.tv_device_connection).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are only received while resumed, so the label is refreshed here from the current
        // state rather than from missed events.
        DeviceHelper.getInstance().subscribe(observer);
        tv_device_connection.setText(getText(DeviceHelper.getInstance().isConnected() ? R.string.device_connected : R.string.device_disconnected));
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceHelper.getInstance().unsubscribe(observer);
    }

    /**
     * Its callbacks use the views and getContext. They arrive only between subscribe in onResume
     * and unsubscribe in onPause.
     */
    private IDeviceObserver observer = new DeviceObserver() {
        @Override
        public void onScanResult(int result, String address, String name) {
            // SCAN_FOUND carries the found device; its address is kept for createBond in the pair
            // dialog. Any other result scans again.
            if (result == BluetoothService.SCAN_FOUND) {
                mDeviceAddress = address;
                showPairDialog();
            } else {
                DeviceHelper.getInstance().startScan();
            }
        }

        @Override
        public void onDeviceBond(int result) {
            // 绑定键盘&&配对失败
            if (result == BluetoothService.BOND_FAILED) {
                ToastTools.show(getContext(), "配对失败");
                // Scanning again after a failed bond means the next SCAN_FOUND result reopens the
                // pair dialog.
                DeviceHelper.getInstance().startScan();
            }
            // 切换键盘模式&&解除配对成功
            if (result == BluetoothService.BOND_REMOVED) {
                switchMode = false;
                // Scanning again after unpairing lets the device be found and offered for pairing
                // once more.
                DeviceHelper.getInstance().startScan();
            }
        }

        @Override
        public void onConnectionChange(int state, String address, String name) {
            // Only CONNECTED and DISCONNECTED are handled; other states change nothing.
            if (state == BluetoothService.STATE_CONNECTED) {
                Timber.d("switchMode : %s", switchMode);
                if (switchMode) {
                    // 切换键盘模式&&解除配对
                    boolean success = DeviceHelper.getInstance().removeBond(address);
                    Timber.d("Device removeBond : %s", success);
                    // The flag stays set on failure, so the next connection tries removeBond
                    // again. The dialog offers the system Bluetooth settings so the user can
                    // remove the bond by hand.
                    if (!success) {
                        // 解除配对失败
                        showUnpairFailDialog();
                    }
                } else {
                    tv_device_connection.setText(getText(R.string.device_connected));
                    // 读取模式
                    handler.postDelayed(() -> {
                        // Reading the mode is what leads onRead either to loadVersion or to
                        // switchMode.
                        DeviceHelper.getInstance().loadMode();
                    },0);
                }
            }
            if (state == BluetoothService.STATE_DISCONNECTED) {
                tv_device_connection.setText(getText(R.string.device_disconnected));
            }
        }

        @Override
        public void onRead(int status, IPacket packet) {
            // Failed reads and packets other than ReadMode are ignored, so the version is
            // requested only after a successful Android-mode read.
            if (status == BluetoothGatt.GATT_SUCCESS && packet instanceof ReadMode) {
                // Only the Android mode goes on to read the version; any other mode is switched
                // and flagged so the next connection unpairs the device.
                if (((ReadMode) packet).getMode() != DeviceCons.MODE_ANDROID) {
                    // 切换模式
                    DeviceHelper.getInstance().switchMode();
                    switchMode = true;
                } else {
                    // 读取版本
                    DeviceHelper.getInstance().loadVersion();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_device:
            case R.id.tv_config_keymap:
                // The image and the keymap entry share this case. Configuration opens only while
                // connected; otherwise a toast explains why.
                if (DeviceHelper.getInstance().isConnected()) {
                    startActivity(new Intent(getContext(), ConfigMgrActivity.class));
                } else {
                    ToastTools.show(getContext(), getText(R.string.toast_cant_into_configuration));
                }
                break;
            case R.id.tv_device_connection:
                // The connection label opens the system Bluetooth settings only when disconnected.
                // Tapping it while connected does nothing.
                if (!DeviceHelper.getInstance().isConnected()) {
                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                }
                break;
            case R.id.tv_device_info:
                if (!DeviceHelper.getInstance().isConnected()) {
                    ToastTools.show(getContext(), getText(R.string.toast_cant_into_configuration));
                } else if (DeviceCons.VERSION_NEWEST == DeviceHelper.getInstance().getDevice().getFirmwareVer()) {
                    ToastTools.show(getContext(), "当前固件为最新版本!(K30_012)");
                } else {
                    startActivity(new Intent(getActivity(), OtaActivity.class));
                }
                break;
        }
    }

    /**
     * Builds the dialog once and returns while it is already shown. A new callback is set before
     * each show.
     */
    private void showPairDialog() {
        if (mPairDialog == null) {
            mPairDialog = ConfirmDialogFragment.newInstance(getString(R.string.dialog_message_pair_request));
        }
        if (mPairDialog.isAdded()) {
            return;
        }
        mPairDialog.setDialogCallback(new ConfirmDialogFragment.DialogCallback() {
            @Override
            public void onNegative() {
                // Declining starts a new scan, so the next found device prompts again.
                DeviceHelper.getInstance().startScan();
                mPairDialog.dismiss();
            }

            @Override
            public void onPositive() {
                // Bonds to the address from the latest SCAN_FOUND result. On failure the dialog
                // stays open so the user can try again.
                boolean success = DeviceHelper.getInstance().createBond(mDeviceAddress);
                if (success) {
                    mPairDialog.dismiss();
                } else {
                    ToastTools.show(getContext(), "配对失败");
                }
            }
        });
        mPairDialog.show(getChildFragmentManager(), "createBond");
    }

    /**
     * Follows the same build-once, skip-if-added, set-callback-then-show order as showPairDialog.
     */
    private void showUnpairFailDialog() {
        if (mUnpairFailDialog == null) {
            mUnpairFailDialog = ConfirmDialogFragment.newInstance("解除配对失败，去设置手动解除");
        }
        if (mUnpairFailDialog.isAdded()) {
            return;
        }
        mUnpairFailDialog.setDialogCallback(new ConfirmDialogFragment.DialogCallback() {
            @Override
            public void onNegative() {
                mUnpairFailDialog.dismiss();
            }

            @Override
            public void onPositive() {
                // Opens the system Bluetooth settings so the bond can be removed by hand, then
                // closes the dialog.
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                mUnpairFailDialog.dismiss();
            }
        });
        mUnpairFailDialog.show(getChildFragmentManager(), "removeBond");
    }
}
