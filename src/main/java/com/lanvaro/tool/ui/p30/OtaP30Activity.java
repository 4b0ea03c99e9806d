/*
 * Runs the P30 firmware update from one screen by reacting to device events through one observer,
 * registered in onCreate and removed in onDestroy. The start button either sends the start packet
 * with the image length or asks the device to switch mode. A mode switch leads to a disconnect,
 * bond removal, a new scan and a reconnect, after which a version read either starts the update or
 * reports success. After the start packet is written, the code sends a piece, writes a file
 * packet, reads, and on a successful read sends the next piece, until the cursor reaches the
 * length and the device is disconnected.
 */
package com.lanvaro.tool.ui.p30;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.util.ArrayMap;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lanvaro.tool.R;
import com.lanvaro.tool.constant.DeviceCons;
import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.protocol.packet.OtaFilePacket;
import com.lanvaro.tool.protocol.packet.OtaStartPacket;
import com.lanvaro.tool.protocol.packet.ReadVersion;
import com.lanvaro.tool.service.BluetoothService;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.service.DeviceObserver;
import com.lanvaro.tool.service.IDeviceObserver;
import com.lanvaro.tool.tools.ScreenUtil;
import com.lanvaro.tool.tools.ToastTools;
import com.lanvaro.tool.ui.widget.ConfirmDialog;
import com.lanvaro.tool.ui.widget.HintDialog;
import com.lanvaro.tool.ui.widget.OtaProgress;
import com.lanvaro.tool.ui.widget.ProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import timber.log.Timber;

/**
 * Firmware update screen for the P30. It loads the bundled image, moves the device into the
 * update mode if it is not already there, then streams the image in pieces of up to 120 bytes. Each
 * piece waits for a successful read before the next is sent.
 */
public class OtaP30Activity extends AppCompatActivity {

    private TextView tv_file_name, tv_file_size, tv_progress;
    private OtaProgress progress_ota;
    private TextView tv_start;
    private HintDialog successDialog;
    private ProgressDialog waitingDialog;
    /**
     * Holds the whole image as loaded by loadFile, and stays null if loading fails.
     */
    private byte[] sendBuffer;
    /**
     * Number of bytes actually read into sendBuffer, used as the total in the start packet and as
     * the progress maximum. It stays 0 when loading fails, so sendPiece goes straight to
     * disconnecting.
     */
    private int length;
    /**
     * Sequence number of the next piece: set to 0 when the start packet is written and raised by
     * one after each piece.
     */
    private int index;
    /**
     * Offset of the next unsent byte in sendBuffer; sendPiece advances it and reset puts it back
     * to 0 on disconnect.
     */
    private int cursor = 0;

    /**
     * True from the mode switch request until the next connection, so the disconnect that follows
     * the switch removes the bond instead of scanning directly.
     */
    private boolean switching = false;
    /**
     * Pair dialogs cached by address, so repeated scan results for one device reuse one dialog.
     */
    private ArrayMap<String, ConfirmDialog> dialogMap = new ArrayMap<>();
    /**
     * Any message this main-thread handler receives ends the wait: it closes the waiting dialog,
     * shows a toast and stops scanning.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            dismissWaitingDialog();
            ToastTools.show(OtaP30Activity.this, "连接超时");
            DeviceHelper.getInstance().stopScan();
        }
    };
    private IDeviceObserver observer = new DeviceObserver() {
        @Override
        public void onConnectionChange(int state, String address, String name) {
            if (state == BluetoothService.STATE_DISCONNECTED) {
                // Dropping the link clears the transfer state, so the next start sends from byte 0
                // with index 0.
                reset();
                if (switching) {
                    // If this removal is reported as BOND_REMOVED, onDeviceBond restarts the scan.
                    boolean result = DeviceHelper.getInstance().removeBond(address);
                    Timber.d("Device removeBond : %s", result);
                } else {
                    DeviceHelper.getInstance().startScan();
                }
            }
            if (state == BluetoothService.STATE_CONNECTED) {
                switching = false;
            }

        }

        @Override
        public void onDeviceBond(int result) {
            // Only a failed or a removed bond restarts the scan. Other results are ignored.
            if (result == BluetoothService.BOND_FAILED || result == BluetoothService.BOND_REMOVED) {
                DeviceHelper.getInstance().startScan();
            }
        }

        @Override
        public void onScanResult(int result, String address, String name) {
            // A device named "pxn-p30u" (any case) is connected without a prompt. Any other name
            // needs the user to confirm pairing. A result other than SCAN_FOUND keeps scanning.
            if (result == BluetoothService.SCAN_FOUND) {
                dismissWaitingDialog();
                if (name.equalsIgnoreCase("pxn-p30u")) {
                    DeviceHelper.getInstance().connect(address);
                } else {
                    showPairDialog(address, name);
                }
            } else {
                DeviceHelper.getInstance().startScan();
            }

        }

        @Override
        public void onRead(int status, IPacket packet) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (packet instanceof ReadVersion) {
                    // The update mode is the same test the start button uses before sending the
                    // start packet with the image length. The Android mode re-enables the button
                    // and shows the success dialog.
                    int mode = DeviceHelper.getInstance().getDevice().getFirmwareMode();
                    if (mode == DeviceCons.MODE_OTA) {
                        DeviceHelper.getInstance().sendOtaStart(length);
                    }
                    if (mode == DeviceCons.MODE_ANDROID) {
                        tv_start.setEnabled(true);
                        showSuccessDialog();
                    }
                }
                if (packet instanceof OtaFilePacket) {
                    // A successful read after a piece acts as the acknowledgement that releases
                    // the next piece, so pieces never overlap.
                    sendPiece();
                }
            }
        }

        @Override
        public void onWrite(int status, IPacket packet) {
            if (packet instanceof OtaStartPacket) {
                index = 0;
                sendPiece();
            }
            if (packet instanceof OtaFilePacket) {
                DeviceHelper.getInstance().read();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);
        DeviceHelper.getInstance().subscribe(observer);
        initView();
        loadFile();
    }

    private void reset() {
        cursor = 0;
        index = 0;
    }

    private void initView() {
        tv_file_name = findViewById(R.id.tv_file_name);
        tv_file_size = findViewById(R.id.tv_file_size);
        tv_progress = findViewById(R.id.tv_progress);
        progress_ota = findViewById(R.id.progress);
        tv_start = findViewById(R.id.tv_start);
        TextView tv_intro = findViewById(R.id.tv_intro);
        SpannableString spanStr = new SpannableString(getString(R.string.firmware_update_intro));
        // Hanging indent: the first line starts at 0 and every later line is inset by 10 dp
        // converted to pixels, over the whole intro text.
        LeadingMarginSpan.Standard indent = new LeadingMarginSpan.Standard(0, (int) ScreenUtil.getDpValue(this, 10));
        spanStr.setSpan(indent, 0, spanStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv_intro.setText(spanStr);
        findViewById(R.id.tv_back).setOnClickListener(v -> {
            finish();
        });
        tv_start.setOnClickListener(v -> {
            // The button stays disabled until an Android mode read re-enables it. This includes the
            // case where no device is connected.
            tv_start.setEnabled(false);
            if (DeviceHelper.getInstance().isConnected()) {
                if (DeviceHelper.getInstance().getDevice().getFirmwareMode() == DeviceCons.MODE_OTA) {
                    DeviceHelper.getInstance().sendOtaStart(length);
                } else {
                    DeviceHelper.getInstance().switchOtaMode();
                    // Set after the request so the expected disconnect is treated as a mode switch
                    // rather than a lost link.
                    switching = true;
                    showWaitingDialog();
                }
            }

        });
    }

    private void showPairDialog(final String address, String name) {
        // Looked up by address so a second scan hit for the same device shows the existing dialog
        // again instead of stacking a new one.
        ConfirmDialog pairDialog = dialogMap.get(address);
        if (pairDialog == null) {
            pairDialog = new ConfirmDialog(this, false);
            pairDialog.setMsg(getString(R.string.dialog_message_pair_request, name));
            pairDialog.setCallback(new ConfirmDialog.DialogCallback() {
                @Override
                public void onNegative() {
                    DeviceHelper.getInstance().startScan();
                }

                @Override
                public void onPositive() {
                    // A false result from createBond shows a pairing failure toast and calls
                    // removeBond on the address; in both branches the cached dialog is closed.
                    boolean result = DeviceHelper.getInstance().createBond(address);
                    if (result) {
                        dialogMap.get(address).dismiss();
                    } else {
                        ToastTools.show(OtaP30Activity.this, "配对失败");
                        DeviceHelper.getInstance().removeBond(address);
                        dialogMap.get(address).dismiss();
                    }
                }
            });
            dialogMap.put(address, pairDialog);
        }
        pairDialog.show();
    }

    private void showSuccessDialog() {
        if (successDialog == null) {
            successDialog = new HintDialog(this, false);
            successDialog.setCallback(this::finish);
        }
        successDialog.setMsg("已更新到最新固件！");
        successDialog.show();
    }

    private void showWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = new ProgressDialog(this, false);
        }
        waitingDialog.setMsg("Waiting");
        waitingDialog.setCancelable(true);
        waitingDialog.show();
    }

    private void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    private void loadFile() {
        try {
            // Fixed asset name; the label shows only the part before the first dot.
            String file = "p30_0x0019.bin";
            InputStream in = getAssets().open(file);
            // The buffer is sized from available(), and length keeps the count that read actually
            // returned.
            sendBuffer = new byte[in.available()];
            length = in.read(sendBuffer, 0, sendBuffer.length);
            tv_file_name.setText(file.split("\\.")[0]);
            tv_file_size.setText(getString(R.string.firmware_file_size, length));
            progress_ota.setMax(length);
            in.close();
        } catch (IOException e) {
            // On failure sendBuffer stays null and length stays 0, leaving nothing to send.
            e.printStackTrace();
        }
    }

    private void sendPiece() {
        if (cursor < length) {
            // Pieces hold at most 120 bytes. A 250-byte image goes out as 120, 120 and 10 bytes
            // with index 0, 1 and 2, after which cursor equals length and the next call
            // disconnects.
            int len = Math.min(120, length - cursor);
            byte[] buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                buffer[i] = sendBuffer[cursor];
                cursor++;
            }
            DeviceHelper.getInstance().sendOtaFile(index, buffer);
            // The views are updated through runOnUiThread, so progress shows on the main thread
            // whichever thread the observer callback runs on.
            runOnUiThread(() -> {
                tv_progress.setText(String.format(Locale.CHINA, "%d / %d", cursor, length));
                progress_ota.setProgress(cursor);
            });
            index++;
        } else {
            // All bytes are sent. The disconnect resets cursor and index in onConnectionChange
            // and, with switching false, starts a new scan.
            DeviceHelper.getInstance().disconnect(DeviceHelper.getInstance().getDevice().getAddress());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceHelper.getInstance().unsubscribe(observer);
    }
}
