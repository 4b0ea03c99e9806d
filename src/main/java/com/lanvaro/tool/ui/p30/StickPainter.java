/*
 * Draws an analog stick as a background, a 3 by 3 grid of cells and a knob moved away from the
 * centre by the reported position. setOffset turns axis values centred on 128 into a pixel offset
 * and marks the cells the stick has reached, which drawSelf fills. press swaps the knob image, and
 * reset clears the offset, the press state and every mark.
 */
package com.lanvaro.tool.ui.p30;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseBooleanArray;

import com.lanvaro.tool.R;
import com.lanvaro.tool.tools.BitmapUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class StickPainter extends GamepadPainter implements IButtonPainter {

    private Bitmap bgBitmap, normalBitmap, pressedBitmap;
    private boolean pressed = false;
    private boolean passed = false;
    private float radius;
    private float offsetX;
    private float offsetY;
    private float stickX;
    private float stickY;

    private List<Rect> areas = new ArrayList<>();
    private SparseBooleanArray areaPass = new SparseBooleanArray();

    public StickPainter(Paint paint, float x, float y, Context context, float ratio) {
        super(paint, x, y);
        Resources resources = context.getResources();
        this.bgBitmap = BitmapUtil.decodeResource(resources, R.drawable.gamepad_stick_bg, ratio);
        this.normalBitmap = BitmapUtil.decodeResource(resources, R.drawable.gamepad_stick, ratio);
        this.pressedBitmap = BitmapUtil.decodeResource(resources, R.drawable.gamepad_stick_pressed, ratio);
        // The movement radius is half the background width; stickX and stickY centre the knob
        // inside the background.
        this.radius = this.bgBitmap.getWidth() >> 1;
        this.stickX = (this.bgBitmap.getWidth() - this.normalBitmap.getWidth()) >> 1;
        this.stickY = (this.bgBitmap.getHeight() - this.normalBitmap.getHeight()) >> 1;
        // Cells are added row by row, so index = row * 3 + column: 0 is top left, 4 the centre, 8
        // bottom right. Integer division means a 100 pixel background gives 33 pixel cells ending
        // at 99.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                Rect rect = new Rect();
                rect.top = bgBitmap.getHeight() / 3 * i;
                rect.left = bgBitmap.getWidth() / 3 * j;
                rect.bottom = bgBitmap.getHeight() / 3 * (i + 1);
                rect.right = bgBitmap.getWidth() / 3 * (j + 1);
                areas.add(rect);
            }
        }
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        paint.setAlpha(255);
        canvas.drawBitmap(this.bgBitmap, 0, 0, paint);
        paint.setColor(Color.GRAY);
        paint.setAlpha(128);
        for (int i = 0; i < areas.size(); i++) {
            paint.setStyle(areaPass.get(i) ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawRect(areas.get(i), paint);
        }
        // Once pressed but no longer held, the knob is drawn half transparent. setAlpha comes
        // after setColor because setColor also sets the alpha.
        paint.setAlpha(passed && !pressed ? 128 : 255);
        canvas.drawBitmap(pressed || passed ? pressedBitmap : normalBitmap, stickX + offsetX, stickY + offsetY, paint);
    }

    @Override
    public void reset() {
        passed = false;
        pressed = false;
        offsetX = 0;
        offsetY = 0;
        areaPass.clear();
    }

    @Override
    public void press(boolean pressed) {
        this.pressed = pressed;
        if (pressed) {
            this.passed = true;
        }
    }

    public void setOffset(int x, int y) {
        // The offset is the distance from 128 as a fraction of 128, rounded to two places, times
        // the radius. x = 255 gives 127/128 = 0.99, about one radius to the right, and x = 0 gives
        // -1.00.
        this.offsetX = new BigDecimal(x - 128).divide(new BigDecimal(128), 2, RoundingMode.HALF_EVEN).floatValue() * this.radius;
        this.offsetY = new BigDecimal(y - 128).divide(new BigDecimal(128), 2, RoundingMode.HALF_EVEN).floatValue() * this.radius;
        float small = 82.5f;
        float big = 120f;
        // Corner cells need both axes more than 82.5 from the centre; edge cells need one axis
        // more than 120. For x = y = 10 both are -118, which marks cell 0 but not cell 1 or 3.
        // Marks stay set until reset.
        if ((x - 128) < -small && (y - 128) < -small) {
            areaPass.put(0, true);
        }
        if ((y - 128) < -big) {
            areaPass.put(1, true);
        }
        if ((x - 128) > small && (y - 128) < -small) {
            areaPass.put(2, true);
        }
        if ((x - 128) < -big) {
            areaPass.put(3, true);
        }
        // Only the centre cell is cleared again, so it is filled only while both axes are within 1
        // of 128.
        if (Math.abs(x - 128) < 2 && Math.abs(y - 128) < 2 ) {
            areaPass.put(4, true);
        } else {
            areaPass.put(4, false);
        }
        if ((x - 128) > big) {
            areaPass.put(5, true);
        }
        if ((x - 128) < -small && (y - 128) > small) {
            areaPass.put(6, true);
        }
        if ((y - 128) > big) {
            areaPass.put(7, true);
        }
        if ((x - 128) > small && (y - 128) > small) {
            areaPass.put(8, true);
        }

    }
}
