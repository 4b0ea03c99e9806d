/*
 * Drives device discovery and connection for the main device screen, then sends a connected
 * controller to its configuration or upgrade screen. The observer is subscribed between onStart
 * and onStop and receives scan, bond, connection and read events from DeviceHelper. A scan hit
 * either connects at once or asks the user to pair. A successful version read then sends
 * processConnected through firmware mode and model to a dialog or an activity. Scanning runs only
 * while the fragment is visible, and the switching flag turns the disconnect that follows a mode
 * switch into bond removal instead of a rescan.
 */
package com.lanvaro.tool.ui.fragment;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.headerfooter.songhang.library.SmartRecyclerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lanvaro.tool.R;
import com.lanvaro.tool.constant.DeviceCons;
import com.lanvaro.tool.constant.MainDeviceItem;
import com.lanvaro.tool.constant.SupportDevice;
import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.protocol.packet.ReadVersion;
import com.lanvaro.tool.service.BluetoothService;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.service.DeviceObserver;
import com.lanvaro.tool.service.IDeviceObserver;
import com.lanvaro.tool.tools.ToastTools;
import com.lanvaro.tool.ui.activity.ConfigManagerK30Activity;
import com.lanvaro.tool.ui.activity.ConsoleMappingActivity;
import com.lanvaro.tool.ui.activity.K6ModeActivity;
import com.lanvaro.tool.ui.activity.OtaActivity;
import com.lanvaro.tool.ui.adapter.MainDeviceAdapter;
import com.lanvaro.tool.ui.p30.ConfigManagerP30Activity;
import com.lanvaro.tool.ui.p30.OtaP30Activity;
import com.lanvaro.tool.ui.widget.ConfirmDialog;
import com.lanvaro.tool.ui.widget.DeviceDivider;
import com.lanvaro.tool.ui.widget.HintDialog;
import com.lanvaro.tool.ui.widget.ProgressDialog;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class DeviceMgrV2Fragment extends BaseFragment {
    /**
     * Created in onViewCreated and refreshed on resume and on every connection change, so the rows
     * redraw with the current connection state.
     */
    private MainDeviceAdapter adapter;
    private ConfirmDialog pairDialog;
    private ConfirmDialog hidModeDialog;
    private HintDialog iosModeDialog;
    private ConfirmDialog otaModeDialog;
    private ProgressDialog progressDialog;
    private ConfirmDialog lowVerDialog;
    /**
     * True from onResume until onPause or until the fragment is hidden; processScan reads it to
     * decide between starting and stopping the scan.
     */
    private boolean visible = false;
    /**
     * Set when the user confirms an HID or iOS mode switch and cleared on the next connect. While
     * it is true, a disconnect removes the bond instead of restarting the scan.
     */
    private boolean switching = false;
    private HintDialog unpairFailDialog;
    /**
     * Keyed by device address, so repeated scan hits for the same address reuse and re-show one
     * pairing dialog instead of creating another. Entries are never removed here.
     */
    private ArrayMap<String, ConfirmDialog> dialogMap = new ArrayMap<>();
    /**
     * Holds this screen's reaction to DeviceHelper events. It only receives them while subscribed,
     * between onStart and onStop.
     */
    private IDeviceObserver observer   = new DeviceObserver() {
        @Override
        public void onServiceBind() {
            processScan();
        }

        @Override
        public void onScanResult(int result, String address, String name) {
            // Only SCAN_FOUND is acted on. Any other result restarts the scan, so scanning keeps
            // going until a usable result arrives.
            if (result == BluetoothService.SCAN_FOUND) {
                // A found device with this name, in any letter case, is connected directly with
                // only a progress dialog. Every other found device needs the user to confirm
                // pairing first.
                if (name.equalsIgnoreCase("pxn-p30u")) {
                    showProgress("连接中...");
                    DeviceHelper.getInstance().connect(address);

                } else {
                    showPairDialog(address, name);
                }

            } else {
                DeviceHelper.getInstance()
                        .startScan();
            }
        }

        @Override
        public void onDeviceBond(int result) {
            // A failed and a removed bond both end the wait. The progress shown after createBond
            // is closed and scanning resumes, so the connection proceeds from a fresh scan result.
            if (result == BluetoothService.BOND_FAILED || result == BluetoothService.BOND_REMOVED) {
                dismissProgress();
                DeviceHelper.getInstance()
                        .startScan();

            }
        }

        @Override
        public void onConnectionChange(int state, String address, String name) {
            // Clearing switching on connect means a later disconnect is treated as an ordinary
            // drop and triggers a rescan.
            if (state == BluetoothService.STATE_CONNECTED) {
                switching = false;
                dismissProgress();
            }
            if (state == BluetoothService.STATE_DISCONNECTED) {
                // During a mode switch the disconnect removes the bond for that address instead of
                // rescanning. A false result opens the unpair-failed dialog, which leads to the
                // system settings. An exception is only printed, and switching stays true until
                // the next connect.
                if (switching) {
                    try {
                        boolean success = DeviceHelper.getInstance()
                                .removeBond(address);
                        Timber.d("Device removeBond : %s", success);
                        if (!success) {
                            showUnpairFailDialog();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    DeviceHelper.getInstance()
                            .startScan();
                }

            }
            // The adapter exists only after onViewCreated, so an event that arrives earlier skips
            // the refresh.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onRead(int status, IPacket packet) {
            // Routing runs only after a version packet is read successfully. Other packet types
            // and failed reads are ignored, so a connect alone never opens a screen.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (packet instanceof ReadVersion) {
                    processConnected();
                }

            }
        }
    };

    /**
     * Routes by firmware mode first, then, in Android mode only, by model. For example, a P30
     * reporting version 3 when the newest is 4 gets the upgrade prompt, while version 4 or higher
     * opens its configuration. The other Android-mode models open their screens with no version
     * check. A mode or model that no case matches does nothing.
     */
    private void processConnected() {
        switch (DeviceHelper.getInstance()
                .getDevice()
                .getFirmwareMode()) {
            case DeviceCons.MODE_ANDROID:
                switch (DeviceHelper.getInstance()
                        .getDevice()
                        .getModel()) {
                    case DeviceCons.MODEL_P30:
                        if (DeviceHelper.getInstance()
                                .getDevice()
                                .getFirmwareVer() < SupportDevice.P30.getNewestVer()) {
                            showLowVerDialog();
                        } else {
                            startActivity(new Intent(getContext(),
                                    ConfigManagerP30Activity.class));
                        }
                        break;
                    case DeviceCons.MODEL_K30:
                        Intent i = new Intent(getContext(),
                                ConfigManagerK30Activity.class);
                        // The "model" extra holds a SupportDevice value here but the K5's model
                        // number in the console branch, so each target activity reads its own
                        // type under the same key.
                        i.putExtra("model", SupportDevice.K30);
                        startActivity(i);
                        break;
                    case DeviceCons.MODEL_K5:
                        Intent intent = new Intent(getContext(),
                                ConsoleMappingActivity.class);
                        intent.putExtra("model", DeviceCons.MODEL_K5);
                        startActivity(intent);
                        break;
                    case DeviceCons.MODEL_K6:
                        startActivity(new Intent(getContext(),
                                K6ModeActivity.class));
                        break;
                }

                break;
            case DeviceCons.MODE_HID:
                showHIDModeDialog();
                break;
            case DeviceCons.MODE_IOS:
                showIOSModeDialog();
                break;
            case DeviceCons.MODE_OTA:
                showOTAModeDialog();
                break;

        }

    }

    /**
     * Built once, and only when a context is available; with no context and no dialog yet, nothing
     * is shown. The callback has no decline path, so confirming is the only way out. It requests
     * the mode switch and sets switching, so the disconnect that follows removes the bond.
     */
    private void showIOSModeDialog() {
        if (iosModeDialog == null) {
            if (getContext() != null) {
                iosModeDialog = new HintDialog(getContext(), false);
                iosModeDialog.setMsg("当前设备为iOS模式，即将为您的设备切换到Android模式");
                iosModeDialog.setCallback(() -> {
                    DeviceHelper.getInstance()
                            .switchMode();
                    switching = true;
                    iosModeDialog.dismiss();
                });
            }
        }
        if (iosModeDialog != null) {
            iosModeDialog.show();
        }
    }

    /**
     * Created lazily once and reused for every later OTA-mode device. Declining does nothing, so
     * the device stays connected in OTA mode.
     */
    private void showOTAModeDialog() {
        if (otaModeDialog == null) {
            if (getContext() != null) {
                otaModeDialog = new ConfirmDialog(getContext(), false);
                otaModeDialog.setMsg("当前设备为OTA模式，是否前往完成固件升级?");
                otaModeDialog.setCallback(new ConfirmDialog.DialogCallback() {
                    @Override
                    public void onPositive() {
                        // Only the K30 and P30 have an OTA screen. For any other model the dialog
                        // simply closes.
                        switch (DeviceHelper.getInstance().getDevice().getModel()) {
                            case DeviceCons.MODEL_K30:
                                startActivity(new Intent(getActivity(),
                                        OtaActivity.class));
                                break;
                            case DeviceCons.MODEL_P30:
                                startActivity(new Intent(getActivity(),
                                        OtaP30Activity.class));
                                break;
                        }

                        otaModeDialog.dismiss();
                    }

                    @Override
                    public void onNegative() {

                    }
                });

            }

        }
        if (otaModeDialog != null) {
            otaModeDialog.show();
        }
    }

    private void showLowVerDialog() {
        if (lowVerDialog == null) {
            if (getContext() != null) {
                // The message is fixed, so one instance can be shared by every device that reports
                // an old version. A null context leaves the field null, and the method then shows
                // nothing.
                lowVerDialog = new ConfirmDialog(getContext(), false);
                lowVerDialog.setMsg("有新的固件可以更新，是否立即升级?");
                lowVerDialog.setCallback(new ConfirmDialog.DialogCallback() {
                    @Override
                    public void onPositive() {
                        // Same routing as the OTA-mode prompt: the K30 and P30 open their upgrade
                        // screens, and any other model just closes the dialog.
                        switch (DeviceHelper.getInstance().getDevice().getModel()) {
                            case DeviceCons.MODEL_K30:
                                startActivity(new Intent(getActivity(),
                                        OtaActivity.class));
                                break;
                            case DeviceCons.MODEL_P30:
                                startActivity(new Intent(getActivity(),
                                        OtaP30Activity.class));
                                break;
                        }

                        lowVerDialog.dismiss();
                    }

                    @Override
                    public void onNegative() {

                    }
                });

            }

        }
        if (lowVerDialog != null) {
            lowVerDialog.show();
        }
    }

    /**
     * Unlike the iOS prompt, this one can be declined. Declining leaves switching false and the
     * device connected in HID mode with no further action.
     */
    private void showHIDModeDialog() {
        if (hidModeDialog == null) {
            if (getContext() != null) {
                hidModeDialog = new ConfirmDialog(getContext(), false);
                hidModeDialog.setMsg("当前设备为HID模式，是否切换到Android模式?");
                hidModeDialog.setCallback(new ConfirmDialog.DialogCallback() {
                    @Override
                    public void onPositive() {
                        // The switch is requested before switching is set. This relies on the
                        // resulting disconnect arriving after this callback returns, so that it
                        // sees the flag and removes the bond.
                        DeviceHelper.getInstance()
                                .switchMode();
                        switching = true;
                        hidModeDialog.dismiss();
                    }

                    @Override
                    public void onNegative() {

                    }
                });

            }

        }
        if (hidModeDialog != null) {
            hidModeDialog.show();
        }
    }

    /**
     * One progress dialog is shared by every caller. Each call replaces its message and shows it
     * again. With no context and no dialog created yet, the call does nothing.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            if (getContext() != null) {
                progressDialog = new ProgressDialog(getContext(), false);
            }
        }
        if (progressDialog != null) {
            progressDialog.setMsg(message);
            progressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so the connect and bond
     * callbacks can call it without checking whether progress was ever shown.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_device_mgr_v2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Sets up the banner header, the device list and its click routing. All three depend on a
        // context from the inflated view, which is why the work runs here and not in onCreate.
        TwinklingRefreshLayout refresh_layout = view.findViewById(R.id.refresh_layout);
        RecyclerView rv_device = view.findViewById(R.id.rv_device);
        View headView = View.inflate(view.getContext(),
                R.layout.header_banner,
                null);
        Banner banner = headView.findViewById(R.id.banner);
        // The banner list holds drawable resource ids, not paths. The loader below casts each
        // entry back to Integer, so any other type in this list would fail when displayed.
        List<Integer> banners = Arrays.asList(R.drawable.banner_01,
                R.drawable.banner_02,
                R.drawable.banner_03,
                R.drawable.banner_04);
        banner.setImages(banners)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageResource((Integer) path);
                    }
                })
                .start();
        // The rows follow the declared order of MainDeviceItem. The click handlers map positions 0
        // to 3 to the K30, K6, P30 and K5, so the enum order and these positions must stay in
        // step.
        adapter = new MainDeviceAdapter(Arrays.asList(MainDeviceItem.values()));
        SmartRecyclerAdapter smartRecyclerAdapter = new SmartRecyclerAdapter(adapter);
        rv_device.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_device.addItemDecoration(new DeviceDivider(getContext()));
        smartRecyclerAdapter.setHeaderView(headView);
        rv_device.setAdapter(smartRecyclerAdapter);
        // Both pull gestures are turned off, so the refresh layout never starts a refresh or a
        // load-more on this list.
        refresh_layout.setEnableRefresh(false);
        refresh_layout.setEnableLoadmore(false);
        adapter.setOnItemClickListener(new MainDeviceAdapter.onItemClickListener() {
            @Override
            public void clickConfig(int position) {
                // A row opens its screen only when a device is connected and its model matches the
                // row: positions 0 to 3 need the K30, K6, P30 and K5. Otherwise the same toast is
                // shown.
                switch (position) {
                    case 0:
                        if (!DeviceHelper.getInstance()
                                .isConnected() || DeviceHelper.getInstance()
                                .getDevice()
                                .getModel() != DeviceCons.MODEL_K30) {
                            ToastTools.show(getContext(),
                                    R.string.toast_cant_into_configuration);
                        } else {
                            Intent intent = new Intent(getContext(),
                                    ConfigManagerK30Activity.class);
                            intent.putExtra("model", SupportDevice.K30);
                            startActivity(intent);
                        }
                        break;
                    case 1:
                        if (!DeviceHelper.getInstance()
                                .isConnected() || DeviceHelper.getInstance()
                                .getDevice()
                                .getModel() != DeviceCons.MODEL_K6) {
                            ToastTools.show(getContext(),
                                    R.string.toast_cant_into_configuration);
                        } else {
                            startActivity(new Intent(getContext(),
                                    K6ModeActivity.class));
                        }
                        break;
                    case 2:
                        if (!DeviceHelper.getInstance()
                                .isConnected() || DeviceHelper.getInstance()
                                .getDevice()
                                .getModel() != DeviceCons.MODEL_P30) {
                            ToastTools.show(getContext(),
                                    R.string.toast_cant_into_configuration);
                        } else {
                            startActivity(new Intent(getContext(),
                                    ConfigManagerP30Activity.class));
                        }
                        break;
                    case 3:
                        if (!DeviceHelper.getInstance()
                                .isConnected() || DeviceHelper.getInstance()
                                .getDevice()
                                .getModel() != DeviceCons.MODEL_K5) {
                            ToastTools.show(getContext(),
                                    R.string.toast_cant_into_configuration);
                        } else {
                            Intent intent = new Intent(getContext(),
                                    ConsoleMappingActivity.class);
                            intent.putExtra("model", DeviceCons.MODEL_K5);
                            startActivity(intent);
                        }
                        break;
                }
            }

            @Override
            public void clickTutorial(int position) {
                switch (position) {
                    default:
                        break;

                }
            }

            @Override
            public void clickFirmware(int position) {
                // The connection is checked once before the switch, so every branch below may call
                // getDevice directly. Each branch then requires its own model and otherwise shows
                // the same toast as the config rows.
                if (!DeviceHelper.getInstance()
                        .isConnected()) {
                    ToastTools.show(getContext(),
                            R.string.toast_cant_into_configuration);
                    return;
                }
                switch (position) {
                    case 0:
                        // For the K30, the installed version is compared with the newest supported
                        // one. For example, 5 against a newest of 5 gives the up-to-date toast,
                        // while 4 opens the OTA screen.
                        if (DeviceHelper.getInstance()
                                .getDevice()
                                .getModel() == DeviceCons.MODEL_K30) {
                            if (DeviceHelper.getInstance()
                                    .getDevice()
                                    .getFirmwareVer() >= SupportDevice.K30.getNewestVer()) {
                                ToastTools.show(getContext(),
                                        "已经是最新的固件了");
                            } else {
                                startActivity(new Intent(getActivity(),
                                        OtaActivity.class));
                            }
                        } else {
                            ToastTools.show(getContext(),
                                    R.string.toast_cant_into_configuration);
                        }
                        break;
                    case 1:
                        if (DeviceHelper.getInstance()
                                .getDevice()
                                .getModel() == DeviceCons.MODEL_K6) {
                            if (DeviceHelper.getInstance()
                                    .getDevice()
                                    .getFirmwareVer() >= SupportDevice.K6.getNewestVer()) {
                                ToastTools.show(getContext(),
                                        "已经是最新的固件了");
                            } else {
                                Timber.d("K6 升级");
                            }
                        } else {
                            ToastTools.show(getContext(),
                                    R.string.toast_cant_into_configuration);
                        }
                        break;
                    case 2:
                        // The P30 branch opens its upgrade screen without comparing versions,
                        // unlike the K30 and K6 branches.
                        if (DeviceHelper.getInstance()
                                .getDevice()
                                .getModel() == DeviceCons.MODEL_P30) {
                            startActivity(new Intent(getActivity(),
                                    OtaP30Activity.class));
                        } else {
                            ToastTools.show(getContext(),
                                    R.string.toast_cant_into_configuration);
                        }
                        break;
                    default:
                        break;

                }
            }
        });
    }


    /**
     * Maps the visible flag to the scanner. Lifecycle callbacks and service binding all pass
     * through here, so the scan state always matches the latest visibility.
     */
    private void processScan() {
        if (visible) {
            DeviceHelper.getInstance()
                    .startScan();
        } else {
            DeviceHelper.getInstance()
                    .stopScan();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Events are not delivered while the observer is unsubscribed after onStop, so the rows
        // are redrawn on return to pick up any connection change missed meanwhile.
        adapter.notifyDataSetChanged();
        visible = true;
        processScan();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing in onStart and unsubscribing in onStop keep exactly one registration of this
        // observer while the fragment is started.
        DeviceHelper.getInstance()
                .subscribe(observer);
    }

    @Override
    public void onStop() {
        super.onStop();
        DeviceHelper.getInstance()
                .unsubscribe(observer);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Covers show and hide transactions, where onPause and onResume are not called, so a
        // hidden fragment stops scanning and a shown one resumes it.
        visible = !hidden;
        processScan();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground stops the scan, and a pairing prompt cannot be raised while the
        // user is elsewhere.
        visible = false;
        processScan();
    }

    /**
     * The dialog for an address keeps the device name from the first time it was built; later
     * names for that address are not applied. A positive answer calls createBond. On success the
     * dialog closes and progress shows until the bond or connection callbacks end it. On failure
     * the user sees a toast, the bond is removed and the dialog closes. A negative answer restarts
     * scanning.
     */
    private void showPairDialog(String address, String name) {
        ConfirmDialog confirmDialog = dialogMap.get(address);
        if (getContext() != null) {
            if (confirmDialog == null) {
                confirmDialog = new ConfirmDialog(getContext(), false);
                confirmDialog.setMsg(getString(R.string.dialog_message_pair_request,
                        name));
                confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {
                    @Override
                    public void onPositive() {
                        boolean success = DeviceHelper.getInstance()
                                .createBond(address);
                        if (success) {
                            dialogMap.get(address)
                                    .dismiss();
                            showProgress("连接中...");
                        } else {
                            ToastTools.show(getContext(),
                                    "配对失败");
                            DeviceHelper.getInstance()
                                    .removeBond(address);
                            dialogMap.get(address)
                                    .dismiss();
                        }
                    }

                    @Override
                    public void onNegative() {
                        DeviceHelper.getInstance()
                                .startScan();
                    }
                });
                dialogMap.put(address,
                        confirmDialog);
            }
        }
        confirmDialog.show();
    }

    /**
     * Shown when removing the bond after a mode switch returns false. Its single action opens the
     * system Bluetooth settings so the pairing can be removed there by hand, then closes the
     * dialog.
     */
    private void showUnpairFailDialog() {
        if (unpairFailDialog == null) {
            if (getContext() != null) {
                unpairFailDialog = new HintDialog(getContext(), false);
                unpairFailDialog.setTitle("解除配对失败");
                unpairFailDialog.setMsg("去设置手动解除");
                unpairFailDialog.setCallback(() -> {
                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    unpairFailDialog.dismiss();
                });

            }

        }
        if (unpairFailDialog != null) {
            unpairFailDialog.show();
        }
    }


}
