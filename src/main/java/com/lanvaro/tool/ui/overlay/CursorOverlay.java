/*
 * Shows a cursor image in its own overlay window and moves it to mouse positions reported by the
 * device. The observer posts every notification to the main thread: pointer-mode notifications
 * update showing and write a two-byte reply to the device, and mouse notifications move the
 * window. The cursor is shown only when the device has pointer mode on and the overlay is in the
 * foreground, and setVisible combines those two flags.
 */
package com.lanvaro.tool.ui.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.lanvaro.tool.R;
import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.protocol.packet.NotifyMouse;
import com.lanvaro.tool.protocol.packet.NotifyPointerMode;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.service.DeviceObserver;
import com.lanvaro.tool.service.IDeviceObserver;
import com.lanvaro.tool.tools.ScreenUtil;

import java.io.ByteArrayOutputStream;

import timber.log.Timber;

@SuppressLint("ClickableViewAccessibility")
public class CursorOverlay extends BaseOverlay {
    boolean showing = false;
    private boolean visible = false;
    Handler handler;
    WindowManager windowManager;
    private IDeviceObserver observer = null;
    int screenHeight;

    @Override
    public void onCreate(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        handler = new Handler(Looper.getMainLooper());
        Point screenSize = ScreenUtil.getScreenSize(context);
        // The smaller screen dimension is used as the height, which fits a landscape screen.
        screenHeight = Math.min(screenSize.x, screenSize.y);
        DeviceHelper.getInstance().subscribe(observer = new DeviceObserver() {
            @Override
            public void onNotify(IPacket packet) {
                handler.post(() -> {
                    if (packet instanceof NotifyPointerMode) {
                        // Replies with 0x1F followed by 0x01 when pointer mode is enabled and 0x02
                        // when it is disabled.
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        if (((NotifyPointerMode) packet).isEnabled()) {
                            bos.write(0x1F);
                            bos.write(0x01);
                            showing = true;
                        } else {
                            bos.write(0x1F);
                            bos.write(0x02);
                            showing = false;
                        }
                        DeviceHelper.getInstance().write(bos.toByteArray());
                        setVisible();
                    }
                    if (packet instanceof NotifyMouse) {
                        Timber.d(packet.toString());
                        // 设备坐标与屏幕坐标的 x、y 互换
                        getLayoutParams().x = ((NotifyMouse) packet).getY() - getRootView().getMeasuredWidth() / 2;
                        // For example, device y 500 and a cursor 40 wide give x = 500 - 20 = 480,
                        // and with screenHeight 1080 a device x of 300 gives y = 1080 - 300 = 780.
                        getLayoutParams().y = screenHeight - ((NotifyMouse) packet).getX();
                        // The new x and y take effect only once updateViewLayout applies the
                        // changed params to the window.
                        windowManager.updateViewLayout(getRootView(), getLayoutParams());
                    }
                });
            }
        });

    }

    @NonNull
    @Override
    protected View onCreateView(Context context) {
        ImageView cursor = new ImageView(context);
        cursor.setImageResource(R.drawable.icon_cursor);
        // The cursor starts hidden; only setVisible shows it, once both flags are true.
        cursor.setVisibility(View.GONE);
        return cursor;
    }

    @Override
    protected void onLayoutParamsCreated(WindowManager.LayoutParams params) {
        // Not focusable, not touch-modal and sized to the image, so touches outside the cursor
        // reach the windows below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.x = 0;
        params.y = 0;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onEnterBackground() {
        visible = false;
        setVisible();
    }

    @Override
    public void onEnterForeground() {
        visible = true;
        setVisible();
    }

    @Override
    public void onDestroy() {
        // The observer is null only if onCreate never ran.
        if (observer != null) {
            DeviceHelper.getInstance().unsubscribe(observer);
        }
    }


    final void setVisible() {
        // Both conditions are needed: a pointer-mode notification alone does not show the cursor
        // while the overlay is in the background.
        getRootView().setVisibility((showing && visible) ? View.VISIBLE : View.GONE);
    }


}
