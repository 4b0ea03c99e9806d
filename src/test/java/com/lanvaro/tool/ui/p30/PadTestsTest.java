package com.lanvaro.tool.ui.p30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvaro.tool.AppFlow;
import com.lanvaro.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.AndroidHost;
import standin.DeviceStandIn;

/**
 * Landscape screen of 640 by 360 dp, with native graphics so that view.draw renders real pixels
 * into the bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadTestsTest {

    /**
     * How many pixels of the view show the colour.
     */
    private static int pixels(View view, int color) {
        // Renders the view at its laid-out size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only the RGB bits are compared and alpha is ignored, so a pixel 0xFFFF3D00
                // matches pressed 0xFF3D00.
                if ((bitmap.getPixel(x, y) & 0xFFFFFF) == (color & 0xFFFFFF)) {
                    count++;
                }
            }
        }
        return count;
    }

    private static MotionEvent motion(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, for a single pointer with no meta state.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void theButtonTestLightsWhatTheDeviceReportsAndResetClearsIt() {
        AppFlow.phone();
        DeviceStandIn p30 = new DeviceStandIn("PXN-P30", DeviceStandIn.MODE_ANDROID, 0x19);
        AppFlow.pair(p30);
        AppFlow.tap(R.id.tv_test);
        Activity test = AndroidHost.top();
        View gamepad = test.findViewById(R.id.gamepad);
        int pressed = 0xFF3D00;
        assertEquals(0, pixels(gamepad, pressed));
        // Both sticks centred at 128, dpad 8 for none, and one bit set in the first button byte.
        p30.gamepad(128, 128, 128, 128, 8, 0x01, 0x00);
        // Two 10 ms looper steps let the report reach the view before it is drawn again.
        AndroidHost.run(20);
        assertTrue(pixels(gamepad, pressed) > 0);
        AppFlow.tap(R.id.tv_reset);
        assertEquals(0, pixels(gamepad, pressed));

        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 1f);
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        // A one-pointer joystick move with AXIS_X at 1 and AXIS_Y left at 0, which the test
        // expects to read as 256 and 128.
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
        test.onGenericMotionEvent(stick);
        assertEquals("x:256,y:128", ((TextView) test.findViewById(R.id.tv_ls_axis)).getText().toString());

        AppFlow.tap(R.id.tv_touch_test);
        assertTrue(AndroidHost.top() instanceof TouchTestActivity);
    }

    @Test
    public void theTouchTestDrawsEachFingersTrailUntilItLifts() {
        AppFlow.phone();
        Activity touch = org.robolectric.Robolectric.buildActivity(TouchTestActivity.class).setup().get();
        // The drawing surface is taken as the first child of the back button's parent.
        View view = ((android.view.ViewGroup) touch.findViewById(R.id.img_back).getParent()).getChildAt(0);
        int trail = touch.getColor(R.color.colorPrimary);
        view.dispatchTouchEvent(motion(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(motion(MotionEvent.ACTION_MOVE, 200, 150));
        assertTrue(pixels(view, trail) > 0);
        view.dispatchTouchEvent(motion(MotionEvent.ACTION_UP, 200, 150));
        // Lifting the only finger must erase its whole trail.
        assertEquals(0, pixels(view, trail));
    }
}
