/*
 * Splash screen that lets the user reach MainActivity only after three conditions hold, checked in
 * order: Bluetooth enabled, overlay permission, usage access. It then requests the storage and
 * fine-location runtime permissions. checkPermission stops at the first unmet condition and shows
 * its dialog; declining finishes the activity, and accepting opens the matching system screen for
 * a result. onActivityResult posts goMainRunner, which repeats the whole check, so the chain
 * advances one condition per round trip. If everything already holds at start, the runtime request
 * is delayed so the splash lasts about TIME_LAUNCH_DURATION.
 */
package com.lanvaro.tool.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lanvaro.tool.R;
import com.lanvaro.tool.app.Constants;
import com.lanvaro.tool.tools.MPermissionUtil;
import com.lanvaro.tool.tools.Tools;
import com.lanvaro.tool.ui.widget.ConfirmDialog;

public class LaunchActivity extends AppCompatActivity {

    /**
     * Request codes that tell onActivityResult which system screen has returned.
     */
    private static final int REQUEST_BLUETOOTH = 0x10;
    private static final int REQUEST_OVERLAY = 0x11;
    private static final int REQUEST_USAGE_STATS = 0x12;
    /**
     * Prefixed to the package name, this makes the overlay settings screen open on this app's own
     * entry.
     */
    private static final String PACKAGE_URL_SCHEME = "package:";
    private static final String ACTION_MANAGE_OVERLAY_PERMISSION = "android.settings.action.MANAGE_OVERLAY_PERMISSION";

    private Handler handler;
    /**
     * Assigned only when the first check fails; it rechecks from the start and moves on to the
     * runtime permissions once all three conditions hold.
     */
    private Runnable goMainRunner;
    private MPermissionUtil mPermissionUtil;

    private ConfirmDialog bluetoothDialog;
    private ConfirmDialog overlayDialog;
    private ConfirmDialog usageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the splash delay subtracts setup time. If setup took 300
        // ms, the wait is 300 ms shorter than TIME_LAUNCH_DURATION.
        long startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        //当前Activity已启动,直接跳转到MainActivity
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returns before handler is created, which is why onDestroy checks it for null.
            toMain();
            return;
        }
        setContentView(R.layout.activity_launch);
        ImageView img_slogan = findViewById(R.id.img_slogan);
        img_slogan.setImageResource(Tools.isChineseLocale() ? R.drawable.ic_launch_slogan : R.drawable.ic_launch_slogan_en);
        ImageView img_copyright = findViewById(R.id.img_copyright);
        img_copyright.setImageResource(Tools.isChineseLocale() ? R.drawable.ic_launch_copyright : R.drawable.ic_launch_copyright_en);
        handler = new Handler();
        if (checkPermission()) {
            handler.postDelayed(this::requestDynamicPermission, Constants.TIME_LAUNCH_DURATION - (System.currentTimeMillis() - startTime));
        } else {
            goMainRunner = () -> {
                if (checkPermission()) {
                    requestDynamicPermission();
                }
            };
        }
    }

    private boolean checkPermission() {
        // Only the first unmet condition shows a dialog; the later ones are reached on the next
        // call, after the user returns from the settings screen.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {//检查蓝牙是否开启
            showBluetoothDialog();
            return false;
        } else if (!MPermissionUtil.canDrawOverlays(this)) {//检查悬浮窗权限
            showOverlayDialog();
            return false;
        } else if (!MPermissionUtil.canGetUsageStatus(this)) {//检查屏幕使用情况
            showUsageDialog();
            return false;
        }
        return true;
    }

    /**
     * 提示开启蓝牙
     */
    private void showBluetoothDialog() {
        // Each dialog is built once and reused on later failed checks. Negative closes the splash,
        // and positive opens the system screen before dismissing.
        if (bluetoothDialog == null) {
            bluetoothDialog = new ConfirmDialog(this, false);
            bluetoothDialog.setMsg(getString(R.string.dialog_message_bluetooth_enable));
            bluetoothDialog.setCallback(new ConfirmDialog.DialogCallback() {
                @Override
                public void onNegative() {
                    finish();
                }

                @Override
                public void onPositive() {
                    requestBluetooth();
                    bluetoothDialog.dismiss();
                }
            });
        }
        bluetoothDialog.show();
    }

    /**
     * 提示授予悬浮窗权限
     */
    private void showOverlayDialog() {
        if (overlayDialog == null) {
            overlayDialog = new ConfirmDialog(this, false);
            overlayDialog.setMsg(getString(R.string.dialog_message_overlay_permission));
            overlayDialog.setCallback(new ConfirmDialog.DialogCallback() {
                @Override
                public void onNegative() {
                    finish();
                }

                @Override
                public void onPositive() {
                    requestOverlay();
                    overlayDialog.dismiss();
                }
            });
        }
        overlayDialog.show();
    }

    /**
     * 提示授予屏幕使用情况权限
     */
    private void showUsageDialog() {
        if (usageDialog == null) {
            usageDialog = new ConfirmDialog(this, false);
            usageDialog.setMsg(getString(R.string.dialog_message_usage_access));
            usageDialog.setCallback(new ConfirmDialog.DialogCallback() {
                @Override
                public void onNegative() {
                    finish();
                }

                @Override
                public void onPositive() {
                    requestUsageStats();
                    usageDialog.dismiss();
                }
            });
        }
        usageDialog.show();
    }

    /**
     * 直接跳转到MainActivity
     */
    private void toMain() {
        // Finishing the splash keeps Back in MainActivity from returning here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 请求执行开启蓝牙命令
     */
    private void requestBluetooth() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, REQUEST_BLUETOOTH);
    }

    /**
     * 请求跳转授予悬浮窗权限
     */
    private void requestOverlay() {
        Intent intent = new Intent(ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivityForResult(intent, REQUEST_OVERLAY);
    }

    /**
     * 请求跳转授予屏幕使用情况权限
     */
    private void requestUsageStats() {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        startActivityForResult(intent, REQUEST_USAGE_STATS);
    }

    /**
     * 请求动态权限
     */
    private void requestDynamicPermission() {
        // Created once; both callbacks, whether the permissions were already held or were just
        // granted, lead to MainActivity.
        if (mPermissionUtil == null) {
            mPermissionUtil = new MPermissionUtil(this, new MPermissionUtil.PermissionCallback() {
                @Override
                public void havePermission() {
                    toMain();
                }

                @Override
                public void onGranted() {
                    toMain();
                }
            });
        }
        mPermissionUtil.checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so MPermissionUtil can fire onGranted; mPermissionUtil is set by
        // requestDynamicPermission before any request is made.
        mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash closed early neither asks for permissions nor opens the main screen.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored; goMainRunner re-reads the real state through checkPermission.
        if (requestCode == REQUEST_BLUETOOTH) {
            if (bluetoothDialog != null) {
                bluetoothDialog.dismiss();
            }
            handler.post(goMainRunner);
        }
        if (requestCode == REQUEST_OVERLAY) {
            if (overlayDialog != null) {
                overlayDialog.dismiss();
            }
            handler.postDelayed(goMainRunner, 500);
        }
        if (requestCode == REQUEST_USAGE_STATS) {
            if (usageDialog != null) {
                usageDialog.dismiss();
            }
            handler.postDelayed(goMainRunner, 200);
        }
    }
}
