/*
 * Draws one gamepad button from two bitmaps decoded at widthScale, using two flags. press sets
 * pressed and latches passed on the first press, and releasing clears only pressed. reset clears
 * both flags. drawSelf always lays the normal image down first and then draws the image that
 * matches the current state on top of it.
 */
package com.lanvaro.tool.ui.p30;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanvaro.tool.tools.BitmapUtil;

public class ButtonPainter extends GamepadPainter implements IButtonPainter {
    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;
    private boolean pressed = false;
    /**
     * Stays true through a release; only reset clears it.
     */
    private boolean passed = false;

    public ButtonPainter(Paint paint, float normalX, float normalY, Context context, final int normalResId, final int pressedResId, float widthScale) {
        super(paint, normalX, normalY);
        normalBitmap = BitmapUtil.decodeResource(context.getResources(), normalResId, widthScale);
        pressedBitmap = BitmapUtil.decodeResource(context.getResources(), pressedResId, widthScale);
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        // The paint may still hold alpha 128 from the previous draw, so it is restored before the
        // opaque base image. That way the translucent pressed image blends over the normal image,
        // not over whatever lies behind the button.
        paint.setAlpha(255);
        canvas.drawBitmap(normalBitmap, 0, 0, paint);
        // 曾按下但已松开的按钮以半透明显示
        paint.setAlpha((passed && !pressed) ? 128 : 255);
        canvas.drawBitmap((pressed || passed) ? pressedBitmap : normalBitmap, 0, 0, paint);
    }

    @Override
    public void reset() {
        passed = false;
        pressed = false;
    }

    @Override
    public void press(boolean press) {
        pressed = press;
        if (press) passed = true;
    }
}
