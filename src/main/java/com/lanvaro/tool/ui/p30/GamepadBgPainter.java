/*
 * Draws a resource image as a background. The constructor decodes the image once at the given
 * scale, and each draw paints it at full opacity at the origin that GamepadPainter.draw has
 * translated to.
 */
package com.lanvaro.tool.ui.p30;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanvaro.tool.tools.BitmapUtil;

public class GamepadBgPainter extends GamepadPainter {

    private Bitmap bitmap;

    public GamepadBgPainter(Paint paint, float x, float y, Context context, int drawableId, float scale) {
        super(paint, x, y);

        bitmap = BitmapUtil.decodeResource(context.getResources(), drawableId, scale);
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        // This changes the Paint passed to the constructor, and any other painter holding that
        // Paint then sees the new alpha.
        paint.setAlpha(255);
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}
