/*
 * Sends a firmware image from the app assets to the connected device in 16-byte pieces and shows
 * the progress. loadFile reads the whole asset into memory at creation. The start button sends a
 * start packet carrying the length, and the observer drives the rest: once the start packet is
 * written it rewinds the buffer and sends the first piece, and each written file packet schedules
 * the next piece 15 ms later until the buffer is empty. The observer is subscribed in onCreate and
 * unsubscribed in onDestroy, and it shares index, progress and the buffer with sendPiece.
 */
package com.lanvaro.tool.ui.activity;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lanvaro.tool.R;
import com.lanvaro.tool.event.OtaEvent;
import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.protocol.packet.OtaFilePacket;
import com.lanvaro.tool.protocol.packet.OtaStartPacket;
import com.lanvaro.tool.protocol.packet.ReadMode;
import com.lanvaro.tool.service.BluetoothService;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.service.DeviceObserver;
import com.lanvaro.tool.service.IDeviceObserver;
import com.lanvaro.tool.tools.ScreenUtil;
import com.lanvaro.tool.ui.widget.OtaProgress;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class OtaActivity extends AppCompatActivity {

    private TextView tv_file_name;
    private TextView tv_file_size;
    TextView tv_progress;
    private OtaProgress progress_ota;
    private TextView tv_start;

    /**
     * Holds the whole image in memory, so each transfer can rewind it instead of reopening the
     * asset.
     */
    private ByteArrayInputStream mSendBuffer;
    /**
     * Bytes actually read from the asset; it stays 0 if loading failed, and it is sent as the
     * total size in the start packet.
     */
    private int length;
    private int progress = 0;
    /**
     * Sequence number sent with each piece; it is reset to 0 at every start.
     */
    int index;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);
        DeviceHelper.getInstance().subscribe(observer);
        initView();
        loadFile();
    }

    private void initView() {
        tv_file_name = findViewById(R.id.tv_file_name);
        tv_file_size = findViewById(R.id.tv_file_size);
        tv_progress = findViewById(R.id.tv_progress);
        progress_ota = findViewById(R.id.progress);
        tv_start = findViewById(R.id.tv_start);

        TextView tv_intro = findViewById(R.id.tv_intro);
        SpannableString spanStr = new SpannableString(getString(R.string.firmware_update_intro));
        LeadingMarginSpan.Standard indent = new LeadingMarginSpan.Standard(
                0, (int) ScreenUtil.getDpValue(this, 10.0F));
        spanStr.setSpan(indent, 0, spanStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv_intro.setText(spanStr);

        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_start).setOnClickListener(v -> DeviceHelper.getInstance().sendOtaStart(length));
    }

    private void loadFile() {
        try {
            String file = "k30_0x0012.bin";
            InputStream inputStream = getAssets().open(file);
            // The buffer is sized from available(), and length records how many bytes were
            // actually read into it.
            byte[] buffer = new byte[inputStream.available()];
            length = inputStream.read(buffer, 0, buffer.length);
            mSendBuffer = new ByteArrayInputStream(buffer);

            // Shows the name without its extension; for example, "a.bin" becomes "a".
            tv_file_name.setText(file.split("\\.")[0]);
            tv_file_size.setText(getString(R.string.firmware_file_size, length));
            // The bar's max equals the byte count, so it is full when progress reaches length.
            progress_ota.setMax(length);
            inputStream.close();
        } catch (IOException err) {
            // On failure only the trace is printed; length stays 0 and no buffer is created.
            err.printStackTrace();
        }
    }

    /**
     * Reads up to 16 bytes, adds them to progress and sends them with the current index. For a
     * 40-byte image the pieces are 16, 16 and 8 bytes with indexes 0, 1 and 2; the next call finds
     * nothing available and does nothing.
     */
    final void sendPiece() {
        int available = mSendBuffer.available();
        if (available > 0) {
            int size = Math.min(16, available);
            byte[] piece = new byte[size];
            int len = mSendBuffer.read(piece, 0, piece.length);
            progress += len;

            DeviceHelper.getInstance().sendOtaFile(index, piece);
            // The label and bar are updated on the main thread, so this works whichever thread
            // calls sendPiece.
            runOnUiThread(() -> {
                tv_progress.setText(String.format(Locale.CHINA, "%d / %d", progress, length));
                progress_ota.setProgress(progress);
            });
            index++;
        }
    }

    private IDeviceObserver observer = new DeviceObserver() {
        @Override
        public void onConnectionChange(int state, String mac, String name) {
            // Requests the version on every new connection.
            if (state == BluetoothService.STATE_CONNECTED) {
                DeviceHelper.getInstance().loadVersion();
            }
        }

        @Override
        public void onRead(int status, IPacket packet) {
            // DeviceHelper reads the mode, then the version, on each connection; a successful mode
            // read posts OtaEvent.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (packet instanceof ReadMode) {
                    EventBus.getDefault().post(new OtaEvent());
                }
            }
        }

        @Override
        public void onWrite(int status, IPacket packet) {
            if (packet instanceof OtaStartPacket) {
                // A written start packet restarts the file, its progress and the piece index at 0
                // and sends the first piece.
                index = 0;
                progress = 0;
                // With no mark set, reset returns a ByteArrayInputStream to its start, so a new
                // transfer resends the image from byte 0.
                mSendBuffer.reset();
                sendPiece();
            }
            if (packet instanceof OtaFilePacket) {
                // Posts on the view's main-thread queue with a 15 ms gap between pieces. The chain
                // stops once sendPiece finds no bytes left, because no further file packet gets
                // written.
                tv_progress.postDelayed(() -> sendPiece(), 15L);
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceHelper.getInstance().unsubscribe(observer);
    }
}
