/*
 * Shows a live gamepad test screen. Packets from the device service and local input events from an
 * external controller both feed the GamepadTestView and two labels for the left and right stick
 * positions. The observer is subscribed and touch is paused in onStart, and both are undone in
 * onStop, so they stay paired across each start and stop. The touch-test button forwards the
 * incoming intent to TouchTestActivity, and reset clears the test view.
 */
package com.lanvaro.tool.ui.p30;

import android.content.Intent;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lanvaro.tool.R;
import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.protocol.packet.GamepadNotifyPacket;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.service.DeviceObserver;
import com.lanvaro.tool.service.IDeviceObserver;
import com.lanvaro.tool.tools.Tools;

import java.lang.reflect.Method;

public class ButtonTestActivity extends AppCompatActivity {

    private GamepadTestView gamepad;
    private TextView tv_ls_axis;
    private TextView tv_rs_axis;


    /**
     * Receives packets from DeviceHelper while subscribed. Only a GamepadNotifyPacket is used: it
     * redraws the pad and prints both stick offsets.
     */
    private IDeviceObserver observer = new DeviceObserver() {
        @Override
        public void onNotify(IPacket packet) {
            if (packet instanceof GamepadNotifyPacket) {
                GamepadNotifyPacket data = (GamepadNotifyPacket) packet;
                gamepad.update(data);
                tv_ls_axis.setText(String.format("x:%s,y:%s", data.getLsOffsetX(), data.getLsOffsetY()));
                tv_rs_axis.setText(String.format("x:%s,y:%s", data.getRsOffsetX(), data.getRsOffsetY()));
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Tools.fixScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button_test_p30);
        gamepad = findViewById(R.id.gamepad);
        tv_ls_axis = findViewById(R.id.tv_ls_axis);

        tv_rs_axis = findViewById(R.id.tv_rs_axis);

        findViewById(R.id.tv_back).setOnClickListener(v -> this.finish());

        findViewById(R.id.tv_touch_test).setOnClickListener(v -> {
            // The current intent is reused, so its extras pass unchanged to the touch test.
            Intent intent = getIntent();
            intent.setClass(this, TouchTestActivity.class);
            this.startActivity(intent);
        });

        findViewById(R.id.tv_reset).setOnClickListener(v -> {
            gamepad.reset();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        DeviceHelper.getInstance().subscribe(observer);
        DeviceHelper.getInstance().pauseTouch();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DeviceHelper.getInstance().resumeTouch();
        DeviceHelper.getInstance().unsubscribe(observer);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events from an external device go only to the test view and are consumed; any other
        // key event gets the default handling.
        if(isExternal(event.getDevice())){
            gamepad.update(event);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    // InputDevice.isExternal() is hidden API, so it is called through reflection
    private  boolean isExternal(InputDevice device) {
        // Any failure returns false, so the event gets the default handling. That includes a
        // failed lookup and a null device, for which invoke throws.
        try {
            Method method = InputDevice.class.getDeclaredMethod("isExternal");
            return (boolean)method.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Each axis in the range -1 to 1 is scaled to 0 to 256 around 128, so 1.0 gives 256, -1.0
        // gives 0 and 0.5 gives 192. An axis the device lacks reads 0 and lands on 128.
        int x = (int) (event.getAxisValue(MotionEvent.AXIS_X) * 128 + 128);
        int y = (int) (event.getAxisValue(MotionEvent.AXIS_Y) * 128 + 128);

        int rx = (int) (event.getAxisValue(MotionEvent.AXIS_Z) * 128 + 128);
        int ry = (int) (event.getAxisValue(MotionEvent.AXIS_RZ) * 128 + 128);
        // A slightly negative resting value, such as -0.004, becomes 127.5 and is cast to 127. It
        // is snapped to the centre, 128, on every axis.
        if(x == 127)
            x = 128;
        if(y == 127)
            y = 128;
        if(rx == 127)
            rx = 128;
        if(ry == 127)
            ry = 128;

        // The labels print the same snapped values sent to the view, not the raw axis floats.
        this.gamepad.update(x, y, rx, ry);

        tv_ls_axis.setText(String.format("x:%s,y:%s", x, y));
        tv_rs_axis.setText(String.format("x:%s,y:%s", rx, ry));


        float hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        float hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);

        // Hat (d-pad) input is passed on to the default handling, while every other motion event
        // is consumed here. The stick values above are applied for hat events too.
        if (hatX != 0 || hatY != 0) { return super.onGenericMotionEvent(event); }
        return true;
    }
}
