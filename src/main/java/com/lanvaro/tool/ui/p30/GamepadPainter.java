/*
 * Base for shapes drawn at a fixed offset: draw saves the canvas, translates by x and y and lets
 * the subclass's drawSelf paint at its local origin. It then restores the canvas so the offset
 * does not carry into later drawing; reset does nothing here.
 */
package com.lanvaro.tool.ui.p30;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class GamepadPainter implements IGamepadPainter {

    protected Paint paint;
    private float x, y;

    public GamepadPainter(Paint paint, float x, float y) {
        this.paint = paint;
        this.x = x;
        this.y = y;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(x, y);

        drawSelf(canvas);

        canvas.restore();
    }

    protected abstract void drawSelf(Canvas canvas);

    public void reset() {

    }
}
